package de.lanritro.xslteditor.core.editors;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action bar contributor of the XSLT editor: the text editing actions work on the source page
 * while it is active, and the Run menu is there for the run actions.
 */
public class XSLTActionBarContributor extends MultiPageEditorActionBarContributor
{
	/**
	 * Id of the Run menu.
	 */
	public static final String RUN_MENU = "org.eclipse.ui.run"; //$NON-NLS-1$

	private static final String[] TEXT_ACTIONS = { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(),
			ActionFactory.CUT.getId(), ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(), ActionFactory.DELETE.getId(),
			ActionFactory.SELECT_ALL.getId(), ActionFactory.FIND.getId() };

	@Override
	public void setActivePage(IEditorPart activeEditor)
	{
		IActionBars actionBars = getActionBars();
		ITextEditor textEditor = activeEditor instanceof ITextEditor ? (ITextEditor) activeEditor : null;
		for (String id : TEXT_ACTIONS)
		{
			actionBars.setGlobalActionHandler(id, textEditor == null ? null : textEditor.getAction(id));
		}
		actionBars.updateActionBars();
	}

	/**
	 * Adds the Run menu unless the window has one.
	 */
	@Override
	public void contributeToMenu(IMenuManager menuManager)
	{
		super.contributeToMenu(menuManager);
		if (menuManager.find(RUN_MENU) == null)
		{
			menuManager.insertAfter(IWorkbenchActionConstants.MB_ADDITIONS, new MenuManager(CommonMessages.XSLTActionBarContributor_runMenu, RUN_MENU));
		}
	}
}
