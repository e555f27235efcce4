package de.lanritro.xe.tests.xe;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Helpers of the workbench tests of de.lanritro.xe. */
public final class Ui {

	private Ui() {
	}

	/** Runs the event loop until the condition holds or ten seconds have passed. */
	public static boolean waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	/** Code of a test that may throw. */
	interface Step {
		void run() throws Exception;
	}

	/**
	 * While the step runs, hands every window of the given type that opens to the handler, which
	 * answers it (e.g. closes it). Returns the windows handled.
	 */
	static <W extends Window> List<W> answer(Class<W> type, Predicate<W> accept, Consumer<W> handler, Step step) throws Exception {
		List<W> handled = new ArrayList<>();
		Display display = Display.getCurrent();
		boolean[] running = { true };
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				Object data = shell.getData();
				if (running[0] && type.isInstance(data) && !handled.contains(data) && accept.test(type.cast(data))) {
					handled.add(type.cast(data));
					handler.accept(type.cast(data));
				}
			}
			if (running[0]) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		try {
			step.run();
		} finally {
			running[0] = false;
		}
		return handled;
	}

	/** Finds the first control of the given type under the parent that matches. */
	public static <C extends Control> C find(Composite parent, Class<C> type, Predicate<C> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				C found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Creates an open project holding the given files, replacing a project of that name. */
	public static IProject project(String name, String... pathsAndContents) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, null);
		}
		project.create(null);
		project.open(null);
		for (int i = 0; i < pathsAndContents.length; i += 2) {
			IFile file = project.getFile(pathsAndContents[i]);
			file.create(new ByteArrayInputStream(pathsAndContents[i + 1].getBytes("UTF-8")), true, null);
		}
		return project;
	}
}
