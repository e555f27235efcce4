/*
 * Lets the user pick a pipeline file from the workspace in a file dialog and opens it in an
 * editor. The dialog's tree gets a filter that hides each file whose extension differs from the
 * pipeline filter's. It also hides each folder or project that holds no matching file at any
 * depth, so only branches leading to a candidate remain. The chosen path is then checked for
 * existence and opened with the pipeline editor when that editor is registered.
 */
package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.pipeline.editors.PipelineEditor;
import de.lanritro.xe.ui.dialogs.FileFilter;
import de.lanritro.xe.ui.dialogs.FileSelectionDialog;

import org.eclipse.core.internal.resources.Container;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class OpenPipelineAction extends Action {
	
	@Override
	public void run() {
		FileSelectionDialog dialog = new FileSelectionDialog(CommonActivator.getActiveWorkbenchShell()) {
			@Override
			protected Control createDialogArea(Composite parent) {
				Control ctrl = super.createDialogArea(parent);
				viewer.addFilter(new ViewerFilter() {
					@Override
					public boolean select(Viewer aViewer, Object parentElement, Object element) {
						// The workspace root, projects and folders are containers; each stays
						// visible only when the recursive search below finds a matching file
						// inside it.
						if (element instanceof Container) 
							return containingFilteredFiles((Container)element);
						else 
							if (element instanceof IFile) 
								return isFileToShow((IFile)element);
							else 
								return false;
					}
					private boolean containingFilteredFiles(Container container) {
						try {							
							// A closed project's members cannot be listed, so it is hidden at
							// once.
							if ((container instanceof Project) && !((Project)container).isOpen())
								return false;
							IResource[] resources = container.members();
							boolean filteredFileFound = false;
							// The search stops at the first match: for a folder holding a.txt and
							// b.abc under a filter of *.abc, a.txt gives false and b.abc ends the
							// loop with true.
							for (IResource resource : resources) {
								if (resource instanceof Container)
									filteredFileFound = containingFilteredFiles((Container) resource);
								else if (resource instanceof IFile) 
									filteredFileFound = isFileToShow((IFile)resource);
								if (filteredFileFound) 
									return true;
							}
							return false;
						} catch (CoreException e) {
							// A folder whose members cannot be read is logged and then hidden.
							XSLEasy.logException(e);
						}
						return false;
					}
					private boolean isFileToShow(IFile file) {
						// The wildcard prefix is stripped, so a filter extension of *.abc becomes
						// abc.
						String filterExt = getFilter().getExtension().replace("*.","");
						String ext = file.getFileExtension();
						// Files without an extension, and every file under the all-files filter,
						// are shown; otherwise the extension must match exactly, including case.
						if (ext != null && !ext.isEmpty() && !(getFilter().equals(FileFilter.ALL_FILES)))
							return ext.equals(filterExt);
						else
							return true;
					}
				});
				return ctrl;
			}
		};
		// The file type stays fixed to the pipeline filter, which the viewer filter above reads
		// back through getFilter.
		dialog.setFileTypeChangeable(false);
		dialog.setFilter(FileFilter.PIPELINE);
		dialog.setDialogTitle(CommonMessages.OpenPipelineAction_pipeline_selection);
		dialog.setDialogMessage(CommonMessages.OpenPipelineAction_select_a_pipeline);
		dialog.setExpandAll(true);
		// Cancelling the dialog opens nothing.
		if (dialog.open() == Window.OK) {
			IPath pipelinePath = dialog.getResult();
			openFile(pipelinePath);
		}
	}
	/**
	 * 
	 * @param pipelinePath path the pipeline file.
	 * @return an editor part.
	 */
	private IEditorPart openFile(IPath pipelinePath) {
		IEditorPart openedEditor = null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFile(pipelinePath);
		// getFile only builds a handle, so the path may name a file that does not exist; the user
		// then gets an error and nothing is opened.
		if (! file.exists()) {
			CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), CommonMessages.XEPipelineEditor_error_opening_file, 
					CommonMessages.XEPipelineEditor_resource+file.getName() + CommonMessages.XEPipelineEditor_is_not_found);
			return null;
		}
		
		IWorkbench wb = PlatformUI.getWorkbench();		
		String xsleasyEditorId = PipelineEditor.ID;
		// The pipeline editor is used when it is registered; otherwise the workbench default
		// editor for the file name is used, or the text editor when there is none.
		IEditorDescriptor registeredXE = wb.getEditorRegistry().findEditor(xsleasyEditorId); // XSLEasy installed?
		if (registeredXE == null) {
			// if not, take the default
			IEditorDescriptor de = wb.getEditorRegistry().getDefaultEditor(file.getName());
			xsleasyEditorId = de != null ? de.getId() : "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
		}
		
		// open editor!
		openedEditor = XSLEasy.openEditor(null, new FileEditorInput(file), xsleasyEditorId);
		// The editor part returned here is ignored by run.
		return openedEditor;
	}
}
