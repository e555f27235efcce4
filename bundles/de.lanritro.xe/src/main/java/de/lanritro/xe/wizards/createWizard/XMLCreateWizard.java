package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a new XML file resource in the selected container. The
 * initial contents of the file are read from a template.
 */
public class XMLCreateWizard extends Wizard implements INewWizard {
	/** the wizard page */
	protected XMLCreateWizardPage page = null;

	/** the selection */
	protected IStructuredSelection selection;

	/** the workbench */
	protected IWorkbench workbench;

	/**
	 * Constructor for this wizard.
	 */
	public XMLCreateWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see IWizard#addPages
	 */
	@Override
	public void addPages() {
		// Built from workbench and selection, so init must run before addPages.
		page = new XMLCreateWizardPage(workbench, selection);
		addPage(page);
	}

	/**
	 * Initializes the workbench and selection.
	 *
	 * @param aWorkbench
	 * @param currentSelection
	 */
	public void init(IWorkbench aWorkbench, IStructuredSelection currentSelection) {
		this.setWindowTitle(CommonMessages.XMLCreateWizard_create_xml);
		workbench = aWorkbench;
		selection = currentSelection;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see IWizard#performFinish
	 */
	@Override
	public boolean performFinish() {
		// The wizard closes only if finish returns true: the file was created and no editor error
		// occurred.
		return page.finish();
	}
}
