package de.lanritro.xe.actions;

import de.lanritro.xe.views.Navigator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.views.navigator.MainActionGroup;
import org.eclipse.ui.views.navigator.OpenActionGroup;

/**
 * Action group of the navigator: the actions of the resource navigator, a preview of the selected
 * files in the internal browser and an "Open With" menu listing every editor of the file.
 */
public class ActionGroup extends MainActionGroup {

	private PreviewFileAction previewFileAction;

	public ActionGroup(Navigator navigator) {
		super(navigator);
	}

	@Override
	protected void makeActions() {
		// Called by the super constructor, after the navigator has been set.
		super.makeActions();
		previewFileAction = new PreviewFileAction((Navigator) getNavigator(), "Preview"); //$NON-NLS-1$
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);
		// The "Open With" sub menu is only there for a single selected file.
		IMenuManager openWithMenu = menu.findMenuUsingPath(OpenActionGroup.OPEN_WITH_ID);
		if (openWithMenu != null) {
			IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
			openWithMenu.removeAll();
			openWithMenu.add(new OpenWithOthersMenu(getNavigator().getSite().getPage(), (IAdaptable) selection.getFirstElement()));
		}
		// Enabled only when files alone are selected.
		previewFileAction.update();
		menu.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, previewFileAction);
	}
}
