/*
 * A JFace action that opens a help resource in the workbench help system. It shows a busy cursor
 * while the help call runs. The resource path is fixed when the action is built, and the icon
 * comes from AdapterIcon.
 */
package de.lanritro.xe.adapter.actions;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.adapter.img.AdapterIcon;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.PlatformUI;

public class HelpAction extends Action {


	/**
	 * Passed unchanged to displayHelpResource each time the action runs.
	 */
	String url;


	public HelpAction(String url) {
		this.url = url;
		setImageDescriptor(AdapterIcon.HELP.getImageDescriptor());
		setText(CommonMessages.HelpAction_help);
		setToolTipText(CommonMessages.HelpAction_help);
	}


	@Override
	public void run() {
		BusyIndicator.showWhile(null, new Runnable() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(url);			}
		});

	}

}
