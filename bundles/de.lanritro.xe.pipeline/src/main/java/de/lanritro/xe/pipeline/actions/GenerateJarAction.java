/*
 * Opens the wizard that builds a standalone application archive, after turning away licenses that
 * count as trial. The delegate methods record the current selection and the active editor. run
 * prefers the file of the recorded editor over the navigator selection and hands the result to the
 * wizard. The same object serves as object, editor and window delegate, and as a plain action
 * through run().
 */
package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.license.License;
import de.lanritro.xe.license.LicenseHelper;
import de.lanritro.xe.pipeline.img.PipelineIcon;
import de.lanritro.xe.pipeline.wizards.GenerateJarWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class GenerateJarAction extends Action implements IObjectActionDelegate, IEditorActionDelegate, IWorkbenchWindowActionDelegate {
	private ISelection selection;

	/** the action id */
	public static final String ID = "de.lanritro.xe.actions.generateJar";

	/** the action name */
	public static final String NAME = CommonMessages.GenerateJarAction_generate_standalone_application;
	private IEditorPart activeEditor;

	public GenerateJarAction() {
		super();
		setId(ID);
		setText(NAME);
		setImageDescriptor(PipelineIcon.EXPORT_RUNNABLE_JAR.getImageDescriptor());
	}

	/* 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Only editor parts are recorded; activating a part of another kind keeps the editor
		// recorded before.
		if (targetPart instanceof IEditorPart) {
			activeEditor = (IEditorPart) targetPart;
		}
	}

	public void run(IAction action) {
		this.run();
	}

	public void selectionChanged(IAction action, ISelection s) {
		selection = s;
	}

	/**
	 * @return the target editor part.
	 */
	protected IEditorPart getTargetEditorPart() {
		return XSLEasy.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	@Override
	public void run() {
		// Filter trials
		License license = LicenseHelper.readLicense();
		// A missing license, or one with 365 or fewer remaining days, counts as trial; for example
		// 400 remaining days passes, while 365 does not.
		boolean isTrial = (license == null || license.getRemainingDays() <= 365) ? true : false; 
		if (isTrial) {
			boolean isBuy = CommonActivator.openQuestion(XSLEasy.getActiveWorkbenchShell(), CommonMessages.GenerateJarAction_function_not_available,
					CommonMessages.GenerateJarAction_only_in_full_version + CommonMessages.GenerateJarAction_visit_shop_question);

			// Whether or not the shop page is opened, the action ends here without showing the
			// wizard.
			if (isBuy)
				Program.launch(CommonMessages.Product_info_Shop_URL);
			return;
		}

		// the selected or opened file
		IEditorPart targetEditor = activeEditor;
		// When an editor file is known it replaces the navigator selection in the field, and it
		// stays there until the next selectionChanged call.
		if (targetEditor != null) {
			IEditorInput editorInput = targetEditor.getEditorInput();
			// Editors on inputs other than workspace files leave the navigator selection in place.
			if (editorInput instanceof FileEditorInput) {
				IFile file = ((FileEditorInput) editorInput).getFile();
				selection = new StructuredSelection(file);
			}
		}

		// open wizard
		GenerateJarWizard wizard = new GenerateJarWizard();
		// A selection that is not structured, such as a text selection, names no project, so the
		// wizard gets an empty one and the user picks the project on the page.
		wizard.init(PlatformUI.getWorkbench(), selection == null || selection instanceof StructuredSelection ? (StructuredSelection) selection : StructuredSelection.EMPTY);
		WizardDialog wizardDialog = new WizardDialog(XSLEasy.getActiveWorkbenchShell(), wizard);
		// The dialog blocks until the wizard closes; its return code is not used.
		wizardDialog.open();
	}

	/* 
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor clears the recorded one, so the next run falls back to the navigator
		// selection.
		activeEditor = targetEditor;
	}

	/* 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}
}
