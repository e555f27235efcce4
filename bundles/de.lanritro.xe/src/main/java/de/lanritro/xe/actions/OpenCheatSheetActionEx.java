package de.lanritro.xe.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

/**
 * Opens the tutorial cheat sheet of the de.lanritro.xe.help.tutorials plug-in.
 */
public class OpenCheatSheetActionEx extends Action {

	/** Id of the tutorial cheat sheet. */
	public static final String ID = "de.lanritro.xe.help.tutorials.tutorial"; //$NON-NLS-1$

	@Override
	public void run() {
		new OpenCheatSheetAction(ID).run();
	}
}
