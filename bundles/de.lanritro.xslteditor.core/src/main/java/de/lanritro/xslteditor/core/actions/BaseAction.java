/*
 * Lets one class serve as a workbench window, object and editor action delegate; every delegate
 * callback is empty except run(IAction), which forwards to the subclass's run().
 */
package de.lanritro.xslteditor.core.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Base of the actions that plugin.xml contributes to menus, tool bars, editors and pop-up menus.
 * A subclass implements run().
 */
public abstract class BaseAction extends Action implements IWorkbenchWindowActionDelegate, IObjectActionDelegate, IEditorActionDelegate
{
	/**
	 * The IAction proxy is ignored, so run() behaves the same from any contribution.
	 */
	public void run(IAction action)
	{
		run();
	}

	/**
	 * No window, selection, part or editor is kept; a subclass needing them must override these
	 * callbacks.
	 */
	public void init(IWorkbenchWindow window)
	{
	}

	public void dispose()
	{
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
	}
}
