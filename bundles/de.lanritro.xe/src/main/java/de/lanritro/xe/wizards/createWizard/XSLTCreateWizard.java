/*
 * A new-file wizard for XSLT stylesheets that hosts a single XSLTCreateWizardPage. The workbench
 * and selection received in init are handed to that page when pages are added. Finishing is
 * delegated entirely to the page.
 */
package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class XSLTCreateWizard extends Wizard implements INewWizard {

	protected XSLTCreateWizardPage page = null;
	protected IStructuredSelection selection;
	protected IWorkbench workbench;

	public XSLTCreateWizard() {
		super();
	    setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// Relies on init having stored the workbench and selection first; the workbench calls init
		// on an INewWizard before adding its pages.
		page = new XSLTCreateWizardPage(workbench, selection);    
	    addPage(page);
	}

	public void init(IWorkbench aWorkbench, IStructuredSelection currentSelection) {
	    setWindowTitle(CommonMessages.XSLTCreateWizard_create_xslt);
	    this.workbench = aWorkbench;
	    this.selection = currentSelection;
	}

	@Override
	public boolean performFinish() {
		// Whether the wizard closes depends on the page: true only when the file was created and
		// no editor-opening error occurred.
		return page.finish();
	}
}
