/*
 * Feeds the export page's project tree a single flat level: for the workspace root it returns each
 * open project that holds, in any folder depth, a file whose extension is xep in any letter case.
 * Projects report no children, so the tree is a plain list, and getElements returns the same
 * result as getChildren.
 */
package de.lanritro.xe.pipeline.wizards;

import de.lanritro.xe.XSLEasy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.resources.Container;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProjectContentProvider  implements ITreeContentProvider {

	public ProjectContentProvider() {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Any parent other than the workspace root yields null.
		if (parentElement instanceof IWorkspaceRoot) {
			IProject[] projects = ((IWorkspaceRoot)parentElement).getProjects();
			List<IProject> projectWithPipelines = new ArrayList<IProject>(); 

			for(final IProject project : projects) {

				// Each project is cast to the internal Project class so it can be passed as a
				// Container.
				if(containingFilteredFiles((Project) project)) {
					projectWithPipelines.add(project);
				}
			}

			// return all open projects containing pipelines
			return projectWithPipelines.toArray();
		}

		return null;
	}

	/**
	 * Depth-first search that returns true at the first matching file. Closed projects return
	 * false at once, and a CoreException from listing members is logged and counts as no match.
	 */
	private boolean containingFilteredFiles(Container resource) {

		try {
			if(resource instanceof Project) {
				if(! ((Project)resource).isOpen()) {
					// the project is closed.
					return false;
				}
			}

			IResource[] resources = resource.members();

			boolean pipelineFileFound = false;
			for (IResource childResource : resources) {
				if(childResource instanceof Container) {
					// A folder's result replaces the flag, but the loop returns as soon as the
					// flag is true, so a later false never hides a match.
					pipelineFileFound = containingFilteredFiles((Container)childResource);
				} else if(childResource instanceof IFile) {
					if("xep".equalsIgnoreCase(((IFile)childResource).getFileExtension())) {
						pipelineFileFound = true;
					}
				}

				if(pipelineFileFound) {
					return true;
				}
			}

		} catch (CoreException e) {
			XSLEasy.logException(e);
		}

		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		if(element instanceof IProject) {
			return ResourcesPlugin.getWorkspace().getRoot();
		}

		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Only the root expands, so projects show no expand arrow.
		return element instanceof IWorkspaceRoot;
	}

	@Override
	public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {

	}
}
