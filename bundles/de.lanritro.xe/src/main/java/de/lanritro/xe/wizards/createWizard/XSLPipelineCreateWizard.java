package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a new XSL pipeline file resource in the selected
 * container.
 */
public class XSLPipelineCreateWizard extends Wizard implements INewWizard {
	/** the wizard page */
	protected XSLPipelineCreateWizardPage page = null;

	/** the selection */
	protected IStructuredSelection selection;

	/** the workbench */
	protected IWorkbench workbench;

	/**
	 * Constructor for this wizard.
	 */
	public XSLPipelineCreateWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IWizard#addPages
	 */
	public void addPages() {
		// Built from workbench and selection, so init must run before addPages.
		page = new XSLPipelineCreateWizardPage(workbench, selection);
		addPage(page);
	}

	/**
	 * Initializes the workbench and selection.
	 * 
	 * @param aWorkbench
	 * @param currentSelection
	 */
	public void init(IWorkbench aWorkbench,
			IStructuredSelection currentSelection) {
		this.setWindowTitle(CommonMessages.XSLPipelineCreateWizard_create_pipeline);
		workbench = aWorkbench;
		selection = currentSelection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IWizard#performFinish
	 */
	public boolean performFinish() {
		// The wizard closes only if the page's finish returns true.
		return page.finish();
	}
}
