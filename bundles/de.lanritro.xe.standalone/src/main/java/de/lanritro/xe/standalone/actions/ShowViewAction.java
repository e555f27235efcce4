/*
 * Action that opens a workbench view, given by its id, in the active page of the active window,
 * showing the icon of the registered view with that id.
 */
package de.lanritro.xe.standalone.actions;

import de.lanritro.xe.standalone.StandaloneActivator;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.IViewDescriptor;

public class ShowViewAction extends Action {
	String viewId;

	public ShowViewAction(String viewId,String name) {
		setText(name);
		setId("de.lanritro.xe.standalone.showView");
		this.viewId=viewId;
		// The icon is looked up only here, so without a matching id the action has no image, and
		// setViewId later changes the view but not the icon.
		for(IViewDescriptor desc:StandaloneActivator.getDefault().getWorkbench().getViewRegistry().getViews())
			if(desc.getId().equals(viewId)) {
					setImageDescriptor(desc.getImageDescriptor());
					break;
			}
	}
	
	
	public String getViewId() {
		return viewId;
	}


	@Override
	public void run() {
		try {
			// An error while opening the view is printed, not passed on.
			StandaloneActivator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}


	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

}
