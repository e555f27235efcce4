/*
 * Shows an about dialog whose body is the main preference page's content, titled with the same
 * message text as the action. run parents the dialog to the active workbench window's shell and
 * opens it, blocking until the dialog is closed.
 */
package de.lanritro.xe.standalone.actions;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.preferences.MainPreferencePage;
import de.lanritro.xe.standalone.StandaloneActivator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AboutAction extends Action {

	public AboutAction() {
		setText(CommonMessages.AboutAction_about);
		setId("de.lanritro.xe.standalone.about");  //$NON-NLS-1$
	}

	@Override
	public void run() {
		// Needs an active workbench window, since its shell becomes the dialog's parent.
		Shell shell=StandaloneActivator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		new AboutDialog(shell).open();
	}
	
	private class AboutDialog extends Dialog {

		public AboutDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(CommonMessages.AboutAction_about);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
		    // A filling, grabbing wrapper lets the page contents grow with the dialog; a new page
		    // object is created each time the dialog opens.
		    Composite c=new Composite(parent, SWT.NONE);
			c.setLayout(new GridLayout());
			c.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
			return new MainPreferencePage().createContents(c);
		}
		
	}
}
