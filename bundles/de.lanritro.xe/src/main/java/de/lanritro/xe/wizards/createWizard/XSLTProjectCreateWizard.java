/*
 * A new-project wizard that builds on the standard Eclipse project wizard. After the base wizard
 * creates the project, it adds four top-level folders: Data, Mapping, Adapter and Pipeline. It
 * then refreshes the project so those folders appear in the workspace.
 */
package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class XSLTProjectCreateWizard extends BasicNewProjectResourceWizard {

	@Override
	public boolean performFinish() {
		boolean result; 
		
		result = super.performFinish();
		// Without a new project there is nothing to add folders to.
		if (!result)
			return result;

		try {
			IProject newProject = getNewProject();
			URI projectLocationURI = newProject.getLocationURI();
			// Converts the project's location URI to a java.io.File, which works for projects
			// stored on the local file system.
			File projectFolder = new File(projectLocationURI);
			File dataFolder = new File(projectFolder, "Data");
        	// The folders are created directly on disk, outside the workspace API. The mkdirs
        	// results are not checked, so folders that already exist are left as they are.
        	dataFolder.mkdirs();
        	File mappingFolder = new File(projectFolder, "Mapping");
        	mappingFolder.mkdirs();
        	File adapterFolder = new File(projectFolder, "Adapter");
        	adapterFolder.mkdirs();
        	File pipelineFolder = new File(projectFolder, "Pipeline");
        	pipelineFolder.mkdirs();
        	// Needed because the folders were made on disk; without a full-depth refresh the
        	// workspace would not show them.
        	newProject.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
        	// A refresh failure is only logged; the project was created, so true is still
        	// returned.
        	XSLEasy.logException(e);
        }

        return result;
	}


	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
	    // Set after super.init so that this title replaces any title the base wizard sets.
	    setWindowTitle(CommonMessages.XSLTProjectCreateWizard_xslt_project);
	}
}
