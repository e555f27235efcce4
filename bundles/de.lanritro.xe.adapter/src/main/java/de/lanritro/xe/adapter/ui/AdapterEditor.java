/*
 * An Eclipse editor part for an adapter definition stored as an XML workspace file. init parses
 * the file with dom4j and hands the document to AdapterFactoryEclipse, which builds the
 * AdapterEditorUI that draws the form. UI edits call markDirty, and the changed flag drives the
 * workbench's dirty state. Saving checks the UI on the calling thread, writes the UI's element in
 * a background Job, then clears the dirty flag in a UIJob back on the UI thread. Errors are logged
 * and shown in a dialog scheduled on the UI thread.
 */
package de.lanritro.xe.adapter.ui;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;
import org.xml.sax.SAXException;

public class AdapterEditor extends EditorPart {


	private AdapterEditorUI adapterEditorUI;
	private final String UTF8 = "UTF-8"; //$NON-NLS-1$
	
	/**
	 * Returned by isDirty. markDirty sets it only for writable file inputs, and markSaved clears
	 * it.
	 */
	private boolean changed = false;

	/**
	 * Kept in a field so the partClosed callback can unregister this same instance.
	 */
	IPartListener listener = null;

	/**
	 * Stays null until createPartControl runs, which is why setFocus checks it.
	 */
	private Composite parentComposite = null;

	
	/**
	 * Closing is queued with asyncExec, so it runs after the current call returns.
	 * Display.getCurrent() is null off the UI thread, so this must be called from the UI thread.
	 */
	public void close(final boolean save){
		Display.getCurrent().asyncExec(new Runnable(){
			public void run(){
				CommonActivator.getActiveWorkbenchWindow().getActivePage().closeEditor(AdapterEditor.this, save);
			}
		});
	}

	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parentComposite) {
		// Remembered so setFocus has a control to focus.
		this.parentComposite = parentComposite;
		adapterEditorUI.createUI(parentComposite);


	}


	/**
	 * A failed isValid aborts the save with an error dialog. A failed isCorrect only asks the user
	 * whether to save anyway, and cancelling that dialog aborts.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		boolean continueSave = true;
		if (!adapterEditorUI.isValid()) {
			CommonActivator.openError(getEditorSite().getShell(),
					CommonMessages.AdapterEditor_error_title, CommonMessages.AdapterEditor_error_message);
			return;
		}
		if (!adapterEditorUI.isCorrect()) {
			continueSave = MessageDialog
					.openConfirm(
							getEditorSite().getShell(),
							CommonMessages.AdapterEditor_continue_confirm_title,
							CommonMessages.AdapterEditor_continue_confirm_message
									+ "\n" //$NON-NLS-1$
									+ CommonMessages.AdapterEditor_continue_confirm_question);
		}
		if (!continueSave)
			return;

		// The file write runs off the UI thread. Only markSaved is sent back to it.
		new Job(CommonMessages.AdapterEditor_saving + getEditorInput().getName()) {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {

					IEditorInput editorInput = getEditorInput();
					// Inputs that are not files skip the write but still reach markSaved below.
					if (editorInput instanceof IFileEditorInput)
						write(((IFileEditorInput) editorInput).getFile(), monitor);

					new UIJob(CommonMessages.AdapterEditor_saving+ getEditorInput().getName()) {


						/* (non-Javadoc)
						 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
						 */
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							markSaved();
							return Status.OK_STATUS;
						}
					}.schedule();
				} catch (CoreException ce) {
					// When the write fails, markSaved is skipped, so the editor stays dirty. The
					// job still returns OK because the error has already been reported by
					// handleException.
					handleException(CommonMessages.AdapterEditor_coreexception_text, ce);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}



	/**
	 * Serializes the element returned by adapterEditorUI.save() and either replaces the existing
	 * file or creates it. FORCE makes the write go through even when the workspace is out of sync
	 * with the disk.
	 */
	private void write(IFile file, IProgressMonitor monitor) throws CoreException {
		InputStream is = null;
		Element root = adapterEditorUI.save();
		try {
        	Document doc = DocumentHelper.createDocument();
        		doc.setXMLEncoding(UTF8);
        		// A copy is used because dom4j rejects adding an element that already has a
        		// parent. The UI's own element stays untouched.
        		doc.setRootElement(root.createCopy());
        		String xml = doc.asXML();
        		is = new ByteArrayInputStream(xml.getBytes(UTF8));
        		if (file.exists()) {
            	file.setContents(is, IResource.FORCE, monitor);
        } else {
            	file.create(is, IResource.FORCE, monitor);
        }

        		// Refreshes the whole workspace root to full depth, not just this file's project.
        		file.getProject().getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		    } catch (IOException ioe) {
        	// The only IOException here is an unsupported encoding from getBytes. It is wrapped so
        	// callers only have to handle CoreException.
        	throw new CoreException(new Status(IStatus.ERROR, "de.lanritro.common", ioe.getMessage(), ioe)); //$NON-NLS-1$
	} finally {
        	Utils.closeStream(is);
        }
	}


	/**
	 * Runs the same validity and correctness checks as doSave, then asks for a target file.
	 */
	@Override
	public void doSaveAs() {
		boolean continueSave = true;
		if (!adapterEditorUI.isValid()) {
			CommonActivator.openError(getEditorSite().getShell(), CommonMessages.AdapterEditor_error_title, CommonMessages.AdapterEditor_error_message);
			return;
		}
		if (!adapterEditorUI.isCorrect()) {
			continueSave = MessageDialog.openConfirm(getEditorSite().getShell(),
					CommonMessages.AdapterEditor_continue_confirm_title,
					CommonMessages.AdapterEditor_continue_confirm_message + "\n" + CommonMessages.AdapterEditor_continue_confirm_question); //$NON-NLS-1$
		}
		if (!continueSave)
			return;
		IEditorInput editorInput = getEditorInput();
		// Any other input type ends in an IllegalArgumentException.
		if (editorInput instanceof FileEditorInput) {

			SaveAsDialog saveAsDialog = new SaveAsDialog(getEditorSite().getShell());
			IFile file = ((IFileEditorInput) editorInput).getFile();
			saveAsDialog.setOriginalFile(file);
			saveAsDialog.open();

			// Cancelling the dialog leaves the input and dirty state unchanged.
			if (saveAsDialog.getReturnCode() == SaveAsDialog.OK) {
				final IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(saveAsDialog.getResult());

				new Job(CommonMessages.AdapterEditor_saving+ getEditorInput().getName()) {

					@Override
					protected IStatus run(final IProgressMonitor monitor) {

						try {
							write(newFile, null);
							new UIJob(CommonMessages.AdapterEditor_saving + getEditorInput().getName()) {


								/* (non-Javadoc)
								 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
								 */
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									// Switching the input also renames the editor tab, through the
									// overridden setInput.
									setInput(new FileEditorInput(newFile));
									markSaved();
									return Status.OK_STATUS;
								}
							}.schedule();
						} catch (CoreException e) {
							handleException(CommonMessages.AdapterEditor_coreexception2_text, e);
						}

						return Status.OK_STATUS;
					}
				}.schedule();



			}
		} else
			throw new IllegalArgumentException(
					CommonMessages.AdapterEditor_illegalArgumentException_text+":" + editorInput); //$NON-NLS-1$
	}

	private IStatus getError(String message, Throwable t) {
		return new Status(Status.ERROR, "de.lanritro.common", message, t); //$NON-NLS-1$
	}

	/**
	 * Can be called from background jobs because the dialog is scheduled as a UIJob. If message is
	 * null, the exception's own message is used in its place. Logging happens at once on the
	 * calling thread.
	 */
	protected void handleException(final String message, final Exception e){
		new UIJob(CommonMessages.AdapterEditor_open_error){


			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				CommonActivator.openError(getSite()
						.getShell(), message != null ? message
								: e.getMessage(), e.getMessage());
				return Status.OK_STATUS;
			}

		}.schedule();

		CommonActivator.logException(e);
	}

    /**
     * Returns null when the file cannot be read or parsed. Those errors are logged, not thrown. If
     * a parser feature cannot be set, that is only logged and parsing still goes ahead.
     */
    private Document editorInputToXML(FileEditorInput input) {
    	SAXReader reader = new SAXReader();
		// Keep external entities and DTDs from being resolved
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (SAXException e) {
			CommonActivator.logException(e);
		}
		Document doc = null;
		InputStream is = null;
		try {
			is = input.getFile().getContents();
			doc = reader.read(is);
		} catch (CoreException e) {
			CommonActivator.logException(e);
			return doc;
		} catch (DocumentException e) {
			CommonActivator.logException(e);
			return doc;
		} finally {
			Utils.closeStream(is);
		}
		return doc;
    }

	/**
	 * Builds the UI from the parsed document before setSite and setInput are called, and expects a
	 * FileEditorInput. A CoreException from the factory becomes a PartInitException, so the editor
	 * does not open.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
	  	AdapterFactoryEclipse factory = new AdapterFactoryEclipse();
	  	try {
	  		adapterEditorUI = factory.makeAdapterEditorUI(editorInputToXML((FileEditorInput) input), this);
		} catch (CoreException e) {
			throw new PartInitException(e.getStatus());
		}
		setSite(site);
		setInput(input);
		final IPartService partService = site.getWorkbenchWindow()
				.getPartService();

		listener = new IPartListener() {
			public void partActivated(IWorkbenchPart part) {
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

			public void partClosed(IWorkbenchPart part) {
				// A close event for any part in the window unregisters the listener. The other
				// callbacks do nothing.
				partService.removePartListener(listener);
			}

			public void partDeactivated(IWorkbenchPart part) {
			}

			public void partOpened(IWorkbenchPart part) {

			}
		};
		partService.addPartListener(listener);
	}

	protected boolean isAccessible(IEditorInput input) {
		return input instanceof IFileEditorInput;

	}

	@Override
	public boolean isDirty() {
		return changed;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Read-only files and inputs that are not files never become dirty.
	 */
	public void markDirty() {
		IEditorInput editorInput = getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			boolean isReadOnly = ((IFileEditorInput) editorInput).getFile().isReadOnly();
			if (!isReadOnly){
				changed = true;
				// Tells the workbench to refresh the dirty marker and the save actions.
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		}
	}


	public void markSaved() {
		changed = false;
		// Fires even when the editor was already clean.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		if (parentComposite != null)
			parentComposite.setFocus();
	}

	/**
	 * Besides storing the input, it opens the file's contents only to check that they can be read,
	 * then closes the stream. If the file cannot be read, or the input is not a file, an error is
	 * reported and the editor closes later without saving.
	 */
	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		InputStream is = null;

		try {
			if(input instanceof IFileEditorInput){
				IFile file = ((IFileEditorInput) input).getFile();
				is = file.getContents();
				setPartName(file.getName());
			}
			else throw new IllegalArgumentException(CommonMessages.AdapterEditor_illegalArgumentException_text+": "+input); //$NON-NLS-1$
		} catch (CoreException ce) {
			handleException(CommonMessages.AdapterEditor_exception_text, ce);
			close(false);
			return;
		} catch (Exception e){
			// Any other failure, including the IllegalArgumentException above, is wrapped in a
			// CoreException so handleException receives a status.
			handleException(CommonMessages.AdapterEditor_exception_text, wrapException(e));
			close(false);
			return;
		}	finally {
			Utils.closeStream(is);
		}
	}

	private CoreException wrapException(Exception e) {
		return new CoreException(getError(e.getMessage(), e));
	}

}
