/*
 * Opens each resource selected in the Navigator view in the workbench's internal browser editor,
 * one FileEditorInput per file. calculateEnabled turns the action off when the selection is empty
 * or holds any container, which keeps run's cast of every selected resource to IFile valid.
 */
package de.lanritro.xe.actions;

import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.views.Navigator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Preview a file in the internal browser
 */
public class PreviewFileAction extends WorkbenchPartAction {
	private final Navigator view;
	/**
	 * Editor id handed to XSLEasy.openEditor so every file opens in the internal browser rather
	 * than its default editor.
	 */
	private final String INTERNAL_BROWSER_ID = "org.eclipse.ui.browser.editor"; //$NON-NLS-1$
	
	/**
	 * Constructor 
	 * @param view 
	 * @param text 
	 */
	public PreviewFileAction(Navigator view, String text) {
		super(view);
		setText(text); 
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
  public void run(){
		IResource[] selectedResources=null;
		
		selectedResources=view.getSelectedResources();
		
		// All selected files open in the active page of the active workbench window.
		IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		for(IResource resource:selectedResources){
			
			XSLEasy.openEditor(page, new FileEditorInput((IFile) resource),INTERNAL_BROWSER_ID);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	@Override
  protected boolean calculateEnabled() {
		IResource[] selections=view.getSelectedResources();
    boolean folderFound=false;
    if(selections.length < 1) return false;
    // The loop stops at the first container; for a selection of a file, a folder and another file
    // it stops at index 1 and the action is disabled.
    for (int i=0;!folderFound && i<selections.length;i++){
    	folderFound = (selections[i] instanceof IContainer);
    }
    return !folderFound;
  }
}
