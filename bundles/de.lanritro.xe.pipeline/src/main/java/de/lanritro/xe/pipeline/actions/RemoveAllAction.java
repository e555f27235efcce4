/*
 * Removes every component from the active pipeline editor after the user confirms, taking each
 * element together with the arrow and label at the same index. The delegate entry point
 * run(IAction) and the plain Action entry point both end in run(). run() finds the editor through
 * the workbench's active page, not through the stored activeEditor field. If no pipeline editor is
 * active, an error dialog is shown and nothing is removed.
 */
package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.pipeline.editors.PipelineEditor;

import org.dom4j.Element;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RemoveAllAction extends Action implements IEditorActionDelegate, IAction {

	private IEditorPart activeEditor;
	private ISelection selection;

	/** The unique ID of this generic action. */
	public static final String ID = "de.lanritro.xe.actions.removeAll"; //$NON-NLS-1$
	
	/** The name of the action. */
	public static final String NAME = "Remove All"; //$NON-NLS-1$
	

	public RemoveAllAction() {
		super();		
		setId(ID);
		setText(NAME);		
		// The constructor calls PlatformUI.getWorkbench(), so it can only be built while the
		// workbench is running.
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	}
	
	/**
	 * Sets the active editor for the delegate.
	 */
	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.activeEditor = targetEditor;
	}
	
	/**
	 * Gets the active editor for the delegate.
	 */
	public IEditorPart getActiveEditor() {
		return activeEditor;
	}
	
	/**
	 * Sets the active editor for the delegate.
	 */
	public void setActiveEditor(IEditorPart activeEditor) {
		this.activeEditor = activeEditor;
	}
	
	/**
	 * Gets the current selection.
	 */
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Sets the current selection.
	 */
	public void setSelection(ISelection selection) {
		this.selection = selection;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		run();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction , ISelection )
	 */
	@Override
	public void selectionChanged(IAction action, ISelection theSelection) {
		// The selection is stored for getSelection, but run() does not read it.
		this.selection = theSelection;
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// The editor is read from the workbench's active page, so an editor handed in through
		// either setActiveEditor method does not decide which pipeline gets cleared.
		IEditorPart editor = XSLEasy.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor != null && editor instanceof PipelineEditor) {
			// If the user cancels the confirmation dialog, openConfirm returns false and the
			// method ends before anything is fetched or removed.
			boolean isContinue = CommonActivator.openConfirm(XSLEasy.getActiveWorkbenchShell(), CommonMessages.RemoveAllAction_confirm_removal, CommonMessages.RemoveAllAction_sure_to_remove_all);
			if(!isContinue) {
				return;
			}
			// The three arrays are used together by index: element i is removed with arrows[i] and
			// labels[i]. The arrows and labels arrays must therefore have at least as many entries
			// as elements.
			Element[] elements = ((PipelineEditor) editor).getElements();
			Label[] labels = ((PipelineEditor) editor).getLabels();
			Label[] arrows = ((PipelineEditor) editor).getArrows();
			for (int i = 0; i < elements.length; i++) {	
				((PipelineEditor) editor).remove(elements[i], arrows[i], labels[i]);
			}
		}else{
			// Reached when no editor is open or the active editor is not a PipelineEditor. The
			// user sees the error and no state changes.
			CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), CommonMessages.RemoveAllAction_no_active_pipeline, CommonMessages.RemoveAllAction_action_cancelled);
		}
	}
}
