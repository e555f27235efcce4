package de.lanritro.xe.tests.standalone;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

/** Helpers of the workbench tests of de.lanritro.xe.standalone. */
final class Ui {

	/** Pollers of an older generation stop; see {@link #stopAnswering()}. */
	private static int generation;

	private Ui() {
	}

	/** Stops the pollers that {@link #answer} started so far (call it when a test ends). */
	static void stopAnswering() {
		generation++;
	}

	/** Runs the event loop until the condition holds or ten seconds have passed. */
	static boolean waitFor(BooleanSupplier condition) {
		return de.lanritro.xe.tests.xe.Ui.waitFor(condition);
	}

	/**
	 * For the next ten seconds, hands every window of the given type that opens and matches to the
	 * handler, which answers it (e.g. closes it). Returns the windows handled.
	 */
	static <W extends Window> List<W> answer(Class<W> type, Predicate<W> accept, Consumer<W> handler) {
		List<W> handled = new ArrayList<>();
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		int started = generation;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (started != generation) {
				return;
			}
			for (Shell shell : display.getShells()) {
				Object data = shell.getData();
				if (shell.isVisible() && type.isInstance(data) && !handled.contains(data) && accept.test(type.cast(data))) {
					handled.add(type.cast(data));
					handler.accept(type.cast(data));
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		return handled;
	}

	/** Finds the first control of the given type under the parent that matches. */
	static <C extends Control> C find(Composite parent, Class<C> type, Predicate<C> test) {
		return de.lanritro.xe.tests.xe.Ui.find(parent, type, test);
	}

	/** The texts of all labels under the control. */
	static List<String> labels(Control control) {
		List<String> texts = new ArrayList<>();
		if (control instanceof Label) {
			texts.add(((Label) control).getText());
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts.addAll(labels(child));
			}
		}
		return texts;
	}

	/** A listener that counts the requests to close the workbench and refuses them. */
	static class ShutdownVeto implements IWorkbenchListener {
		int requests;

		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			requests++;
			return false;
		}

		public void postShutdown(IWorkbench workbench) {
		}
	}
}
