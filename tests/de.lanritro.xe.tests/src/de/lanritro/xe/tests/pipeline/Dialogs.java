package de.lanritro.xe.tests.pipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import de.lanritro.xe.license.wizard.LicenseWizard;

/**
 * Helpers of the pipeline workbench tests: windows that open are answered in the order the
 * answers were given, also while an earlier answer is still running.
 */
final class Dialogs {

	private static final List<Object[]> answers = new ArrayList<Object[]>();
	private static final List<Window> answered = new ArrayList<Window>();
	private static final Runnable poll = Dialogs::poll;

	private Dialogs() {
	}

	static final Predicate<Window> LICENCE = w -> w instanceof WizardDialog
			&& ((WizardDialog) w).getCurrentPage().getWizard() instanceof LicenseWizard;

	/** Hands the next window of the type that passes the test to the handler. */
	@SuppressWarnings("unchecked")
	static <W extends Window> void answer(Class<W> type, Predicate<Window> test, Consumer<W> handler) {
		answers.add(new Object[] { type, test, handler });
		if (answers.size() == 1) {
			Display.getCurrent().timerExec(50, poll);
		}
	}

	@SuppressWarnings("unchecked")
	private static void poll() {
		if (answers.isEmpty()) {
			answered.clear();
			return;
		}
		Display display = Display.getCurrent();
		display.timerExec(50, poll);
		for (Shell shell : display.getShells()) {
			Object data = shell.getData();
			if (!shell.isVisible() || !(data instanceof Window) || answered.contains(data)) {
				continue;
			}
			for (Object[] answer : answers) {
				if (((Class<?>) answer[0]).isInstance(data) && ((Predicate<Window>) answer[1]).test((Window) data)) {
					answers.remove(answer);
					answered.add((Window) data);
					try {
						((Consumer<Window>) answer[2]).accept((Window) data);
					} finally {
						// an answer that failed must not leave a modal window behind; closed as by
						// its close box, the window answers Cancel
						if (((Window) data).getShell() != null) {
							((Window) data).getShell().close();
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * Presses the dialog button of the id (IDialogConstants; in a MessageDialog the index of the
	 * button), as a click does.
	 */
	static void press(Window window, int id) {
		Button button = find(window.getShell(), Button.class, b -> Integer.valueOf(id).equals(b.getData()));
		if (!button.isEnabled()) {
			throw new AssertionError("button " + id + " is disabled");
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The texts of the labels in the window. */
	static List<String> labels(Window window) {
		List<String> texts = new ArrayList<String>();
		// the test collects every label and matches none
		find(window.getShell(), Label.class, label -> texts.add(label.getText()) && false);
		return texts;
	}

	/** Runs the event loop until the condition holds or ten seconds have passed. */
	static boolean waitFor(BooleanSupplier condition) {
		return de.lanritro.xe.tests.xe.Ui.waitFor(condition);
	}

	static <C extends Control> C find(Composite parent, Class<C> type, Predicate<C> test) {
		return de.lanritro.xe.tests.xe.Ui.find(parent, type, test);
	}

	/** Creates an open project holding the given files, replacing a project of that name. */
	static IProject project(String name, String... pathsAndContents) throws Exception {
		return de.lanritro.xe.tests.xe.Ui.project(name, pathsAndContents);
	}
}
