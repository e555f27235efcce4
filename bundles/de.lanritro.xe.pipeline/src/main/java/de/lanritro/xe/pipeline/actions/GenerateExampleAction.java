package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.Adapter;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.ui.dialogs.FileFilter;
import de.lanritro.xe.ui.dialogs.FileSelectionDialog;

import java.io.InputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.ide.IDE;

/**
 * Base for actions that parse the adapter file selected in the navigator, ask for a source and a
 * destination file, and write whatever generate produces. It works both as an object action on a
 * navigator selection and as an editor action.
 */
public abstract class GenerateExampleAction extends Action implements IObjectActionDelegate, IEditorActionDelegate {

	private Adapter adapter;
	private ISelection selectionInNavigator;
	private IFile selectedAdapter;
	/**
	 * runWithOpeningDestFileEditor opens an editor on this file only when it is non-null, and then
	 * resets it to null.
	 */
	private IFile outputFile = null;
	private IPath inputPath;
	private IPath outputPath;
	private IFile inputFile;

	/**
	 * 
	 * @param is input.
	 * @param os output.
	 * @throws Exception throws an {@link Exception}.
	 */
	abstract protected void generate(InputStream is, OutputStream os) throws Exception;

	/**
	 * 
	 * @return Adapter
	 */
	protected Adapter getAdapter() {
		return adapter;
	}
	/**
	 * 
	 * @return a default save as file name.
	 */
	public abstract String getDefaultSaveAsFileName();
	/**
	 * 
	 * @param path path
	 * @return file
	 */
	protected IFile getFile(IPath path) {
		// A null or empty path gives null instead of a file handle, and callers then leave the
		// input stream null.
		if (path == null || path.isEmpty())
			return null;
		// This returns a handle only, and the file need not exist yet, so the same call also names
		// a destination that is still to be written.
		return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	}
	/**
	 * 
	 * @return file filter.
	 */
	protected FileFilter getFileFilter() {
		return null;
	}
	/**
	 * 
	 * @return input file
	 */
	public IFile getInputFile() {
		return inputFile;
	}
	/**
	 * 
	 * @return input message.
	 */
	abstract protected String getInputMessage();
	/**
	 * 
	 * @return input path.
	 */
	public IPath getInputPath() {
		return inputPath;
	}
	/**
	 * 	
	 * @return input title.
	 */
	abstract protected String getInputTitel();
	/**
	 * 
	 * @return output file.
	 */
	public IFile getOutputFile() {
		return outputFile;
	}
	/**
	 * 
	 * @return output path.
	 */
	public IPath getOutputPath() {
		return outputPath;
	}
	/**
	 * 
	 * @return save message.
	 */
	abstract protected String getSaveMessage();
	/**
	 * 
	 * @return save title.
	 */
	abstract protected String getSaveTitel();
	
	/**
	 * 
	 * @return selected adapter
	 */
	public IFile getSelectedAdapter() {
		return selectedAdapter;
	}
	/**
	 * 
	 * @return selection
	 */
	public ISelection getSelection() {
		return selectionInNavigator;
	}
	/**
	 * 
	 * @return selection in navigator.
	 */
	public ISelection getSelectionInNavigator() {
		return selectionInNavigator;
	}
	/**
	 * 
	 * @param selectedAdapter selected adapter
	 * @return parsed Adapter
	 * @throws DocumentException throws {@link DocumentException}
	 * @throws CoreException throws {@link CoreException}
	 */
	protected Adapter parseAdapter(IFile selectedAdapter) throws DocumentException, CoreException {
		InputStream is = selectedAdapter.getContents();
		try {
			Document adapterDoc = new SAXReader().read(is);
			return new AdapterFactoryEclipse().makeAdapter(adapterDoc);
		} finally {
			Utils.closeStream(is);
		}
	}
	/**
	 * 
	 * @return success.
	 */
	protected boolean parseSelectedFileToAdapter() {
		// Returns false without touching adapter when the selection is not a structured selection
		// or its first element is not a file, so an adapter from setAdapter or an earlier call
		// stays in place. A CoreException also keeps the previous adapter, while a
		// DocumentException clears it.
		try {
			if (selectionInNavigator == null || !(selectionInNavigator instanceof StructuredSelection))
				return false;
			Object obj = ((StructuredSelection)selectionInNavigator).getFirstElement();
			if(!(obj instanceof IFile))
				return  false;
			// Stored before parsing, so it names the file even when parsing fails;
			// selectOutputPath takes the project from it.
			selectedAdapter = (IFile) obj;
			adapter = parseAdapter((IFile)obj);
			return true;
		} catch (CoreException e) {
			CommonActivator.logException(e);
		} catch (DocumentException e) {
			CommonActivator.logException(e);
			adapter = null;
		}
		return false;
	}

	public void run(IAction action) { 
		run();
	}

	/**
	 * 
	 * @throws PartInitException .
	 */
	public void runWithOpeningDestFileEditor() throws PartInitException {
		// The destination is opened in the active page after the run and then cleared, so a later
		// call does not reopen the same file.
		run();
		if (outputFile != null)
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), outputFile, true);
		outputFile = null;
	}
	/**
	 * 
	 * @return selected Input path
	 */
	protected IPath selectInputPath() {
		IPath selectedInputPath = null;
		FileSelectionDialog dialog = new FileSelectionDialog(XSLEasy.getActiveWorkbenchShell());
		dialog.setDialogTitle(getInputTitel());
		dialog.setDialogMessage(getInputMessage());
		dialog.setFilter(getFileFilter());
		dialog.setFileTypeChangeable(false);
		// On cancel this returns null, which callers treat as cancelled.
		if (dialog.open() == Window.OK)
			selectedInputPath = dialog.getResult();
		return selectedInputPath;
	}

	/**
	 * Only stores the selection; the adapter is parsed when run is called.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		selectionInNavigator = selection;
	}
	/**
	 * 
	 * @return selected output path.
	 */
	protected IPath selectOutputPath() {
		IPath selectedOutputPath = null;
		// Requires selectedAdapter to be set; the proposed destination always lies in that file's
		// project.
		IProject parentProject = selectedAdapter.getProject();
		IPath defaultPath = parentProject.getFullPath();
		// Example: project P with an existing Data folder and default name input.xml gives
		// /P/Data/input.xml; without the folder it gives /P/input.xml.
		IFolder dataFolder = parentProject.getFolder("Data");
		if (dataFolder != null && dataFolder.exists()) 
			defaultPath = defaultPath.append(dataFolder.getProjectRelativePath());	
		defaultPath = defaultPath.append(getDefaultSaveAsFileName());
		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		IFile defaultOutputFile = wsRoot.getFile(defaultPath);
				
		SaveAsDialog saveAsDialog = new SaveAsDialog(XSLEasy.getActiveWorkbenchShell());
		// The original file is read when the controls are created, so it is set before create.
		// The dialog's title area must exist before title and message can be set, so create is
		// called before those.
		saveAsDialog.setOriginalFile(defaultOutputFile);		
		saveAsDialog.create();
		saveAsDialog.setTitle(getSaveTitel());
		saveAsDialog.setMessage(getSaveMessage());
		// On cancel this returns null, which callers treat as cancelled.
		if (saveAsDialog.open() == SaveAsDialog.OK)
			selectedOutputPath = saveAsDialog.getResult();
		return selectedOutputPath;
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) { }

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {}
	/**
	 * 
	 * @param adapter adapter
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}
	/**
	 * 
	 * @param inputFile .
	 */
	public void setInputFile(IFile inputFile) {
		this.inputFile = inputFile;
	}
	/**
	 * 
	 * @param inputPath input path
	 */
	public void setInputPath(IPath inputPath) {
		this.inputPath = inputPath;
	}
	/**
	 * 
	 * @param outputFile output file.
	 */
	public void setOutputFile(IFile outputFile) {
		this.outputFile = outputFile;
	}
	/**
	 * 
	 * @param outputPath output path
	 */
	public void setOutputPath(IPath outputPath) {
		this.outputPath = outputPath;
	}
	/**
	 * 
	 * @param selectedAdapter selected adapter
	 */
	public void setSelectedAdapter(IFile selectedAdapter) {
		this.selectedAdapter = selectedAdapter;
	}
	/**
	 * 
	 * @param selection .
	 */
	public void setSelection(ISelection selection) {
		this.selectionInNavigator = selection;
	}
	/**
	 * 
	 * @param selectionInNavigator selection in navigator.
	 */
	public void setSelectionInNavigator(ISelection selectionInNavigator) {
		this.selectionInNavigator = selectionInNavigator;
	}
}
