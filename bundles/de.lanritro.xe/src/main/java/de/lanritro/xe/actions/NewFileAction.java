/*
 * Opens a wizard dialog that creates a resource, using the navigator view's current selection as
 * its starting point. The wizard passed to the constructor only picks the type. Each run builds a
 * fresh instance of the matching class and initialises it with the workbench and the selection.
 * When the workspace holds no project, the user is asked whether to create an XSLT project first;
 * answering yes replaces the requested wizard with the project wizard.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.views.Navigator;
import de.lanritro.xe.wizards.createWizard.AdapterCreateWizard;
import de.lanritro.xe.wizards.createWizard.IdentityMappingCreateWizard;
import de.lanritro.xe.wizards.createWizard.XMLCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLPipelineCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLTCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLTProjectCreateWizard;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.wizards.newresource.BasicNewFolderResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.wst.xsd.ui.internal.wizards.NewXSDWizard;

public class NewFileAction extends Action {

	/**
	 * Only ever used in instanceof checks in run; this instance itself is never shown.
	 */
	protected final Wizard wizard;
	/**
	 * Stays null until run assigns it, and createProjectfirst depends on run having done so.
	 */
	IWorkbench workbench;
	public static final String ID = "de.lanritro.xe.standalone.newFile";

	public NewFileAction(String name, Wizard wizard,
			ImageDescriptor imageDescriptor) {
		setText(name);
		setImageDescriptor(imageDescriptor);
		// Every instance and subclass shares this ID.
		setId(ID);
		this.wizard = wizard;
		workbench = null;
	}

	public void run() {
		workbench = XSLEasy.getDefault().getWorkbench();

		IWorkbenchPage page = workbench.getActiveWorkbenchWindow()
		.getActivePage();
		// findView returns null when the navigator is not open on the page; in that case the
		// wizard gets an empty selection.
		Navigator navigator = (Navigator) page
		.findView("de.lanritro.xe.views.navigator");
		StructuredSelection selection;

		if (navigator == null) {
			selection = new StructuredSelection();
		}
		else {
		selection = (StructuredSelection) navigator.getTreeViewer()
					.getSelection();
		}

		Wizard tempWizard = null;
		// an empty workspace asks the user once to create an XSLT project first
		if (wizard instanceof XSLTProjectCreateWizard || createProjectfirst()) {
			tempWizard = new XSLTProjectCreateWizard();
			((XSLTProjectCreateWizard) tempWizard).init(workbench, selection);
		} else {

			// A new instance is built on each run, so every dialog starts with fresh wizard pages.
			if (wizard instanceof BasicNewProjectResourceWizard) {
				tempWizard = new BasicNewProjectResourceWizard();
				((BasicNewProjectResourceWizard) tempWizard).init(workbench,
						selection);
			} else {
				if (wizard instanceof NewXSDWizard) {
					tempWizard = new NewXSDWizard();
					((NewXSDWizard) tempWizard).init(workbench, selection);
				} else if (wizard instanceof IdentityMappingCreateWizard) {
					tempWizard = new IdentityMappingCreateWizard();
					((IdentityMappingCreateWizard) tempWizard).init(workbench,
							selection);
				} else if (wizard instanceof XMLCreateWizard) {
					tempWizard = new XMLCreateWizard();
					((XMLCreateWizard) tempWizard).init(workbench, selection);
				} else if (wizard instanceof XSLTCreateWizard) {
					tempWizard = new XSLTCreateWizard();
					((XSLTCreateWizard) tempWizard).init(workbench, selection);
				} else if (wizard instanceof XSLPipelineCreateWizard) {
					tempWizard = new XSLPipelineCreateWizard();
					((XSLPipelineCreateWizard) tempWizard).init(workbench,
							selection);
				} else if (wizard instanceof AdapterCreateWizard) {
					tempWizard = new AdapterCreateWizard();
					((AdapterCreateWizard) tempWizard).init(workbench,
							selection);
				} else if (wizard instanceof BasicNewFolderResourceWizard) {
					tempWizard = new BasicNewFolderResourceWizard();
					((BasicNewFolderResourceWizard) tempWizard).init(workbench,
							selection);
				}
			}
		}
		// The dialog's parent is the active window's shell, and open blocks until the user
		// finishes or cancels.
		WizardDialog dialog = new WizardDialog(workbench
				.getActiveWorkbenchWindow().getShell(), tempWizard);
		dialog.open();

	}

	/**
	 * Returns true only when the workspace has zero projects and the user answers yes; with one or
	 * more projects it returns false without asking.
	 */
	private boolean createProjectfirst() {
		if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length < 1) {

			return CommonActivator
					.openQuestion(workbench.getActiveWorkbenchWindow()
							.getShell(),
							CommonMessages.NewFileAction_empty_workspace,
							CommonMessages.NewFileAction_create_project_question);

		}
		return false;
	}

}
