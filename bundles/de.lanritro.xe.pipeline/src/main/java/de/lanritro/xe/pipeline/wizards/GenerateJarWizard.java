package de.lanritro.xe.pipeline.wizards;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.exporter.Contribution;
import de.lanritro.common.exporter.Export;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.pipeline.export.Exporter;
import de.lanritro.xe.preferences.XSLProcessorPreferencePage;
import de.lanritro.xe.views.Navigator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.internal.WorkbenchImages;
import org.osgi.framework.Bundle;

public class GenerateJarWizard extends Wizard implements IWorkbenchWizard {

	/**
	 * Contribution key that is collected whichever processor is chosen.
	 */
	private static final String EXPORT_BASE = "xsl-easy";
	/**
	 * Prefix of the processor-specific contribution key; performFinish appends the name of the
	 * transformer returned by getSelectedTransformer.
	 */
	private static final String EXPORT_XSLT = "xsl-easy+";
	private static final String RUNTIME_JAR_NAME = "XSLPipelines.jar";
	/**
	 * Resource path inside the de.lanritro.xe bundle; its text is read as UTF-8 and passed to the
	 * archive builder.
	 */
	private static final String COPYRIGHT_PATH = "/data/templates/spcopyright.txt";
	private IProject project;
	/**
	 * Folder that receives the archive and the shortcut; the page sets it to null while its text
	 * field is empty.
	 */
	private File destinationFolder;
	private IWorkbench workbench;
	private IStructuredSelection selection;
	/**
	 * True after init; while true, performFinish also writes the contributions to
	 * libraryExportDestinationFolder.
	 */
	private boolean exportLibrary;
	/**
	 * Starts as the same File object as destinationFolder; the page replaces it whenever its text
	 * field changes.
	 */
	private File libraryExportDestinationFolder;

	/**
	 * Returns the destination folder for the required libs export.
	 */
	public File getLibraryExportDestinationFolder() {
		return libraryExportDestinationFolder;
	}

	public void setLibraryExportDestinationFolder(File libraryExportDestinationFolder) {
		this.libraryExportDestinationFolder = libraryExportDestinationFolder;
	}

	/**
	 * Gets the value indicating if the wizard must export the required libraries.
	 */
	public boolean isExportLibrary() {
		return exportLibrary;
	}

	public void setExportLibrary(boolean exportLibrary) {
		this.exportLibrary = exportLibrary;
	}


	public GenerateJarWizard() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public File getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(File destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	public IWorkbench getWorkbench() {
		return workbench;
	}

	public void setWorkbench(IWorkbench workbench) {
		this.workbench = workbench;
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}
	@Override
	public void createPageControls(Composite pageContainer) {

		// Set before super builds the pages, so the shell cannot shrink below 500 by 350 pixels.
		pageContainer.getShell().setMinimumSize(new Point(500, 350));
		super.createPageControls(pageContainer);
	}

	public void addPages() {
		
		addPage(new GenerateJarWizardPage());
	}

	/**
	 * Must run before the page's createControl, which reads the destination folders set here to
	 * fill its text fields.
	 */
	public void init(IWorkbench theWorkbench, IStructuredSelection theSelection) {
		setWorkbench(theWorkbench);
		setSelection(theSelection);
		setWindowTitle(CommonMessages.ExportWizard_title); //$NON-NLS-1$
		setDefaultPageImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_WIZBAN_EXPORT_WIZ")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);

		IProject aProject = null;
		// Without a selection the navigator view's current selection is used, so that view must be
		// open in the active page.
		if(selection == null) {
			Navigator nav = (Navigator) XSLEasy.getActiveWorkbenchWindow().getActivePage().findView("de.lanritro.xe.views.navigator");
			selection = (IStructuredSelection) nav.getViewer().getSelection();
		}

		if (selection instanceof StructuredSelection) {
			// Get the first selected resource
			Object o = ((StructuredSelection) selection).getFirstElement();
			// Only the first element counts, and only if it is a resource; anything else leaves
			// the project null, and the page stays incomplete until one is picked in its tree.
			if (o instanceof IResource)
				aProject = ((IResource) o).getProject();

		}
		setProject(aProject);
		setExportLibrary(true);
		// Default is the user's home directory with a trailing separator, e.g. /home/u/; File
		// drops the trailing separator, so the archive path becomes /home/u/XSLPipelines.jar.
		setDestinationFolder(new File(System.getProperty("user.home") + File.separatorChar));
		setLibraryExportDestinationFolder(this.destinationFolder);
	}

	/**
	 * Returning false keeps the wizard open, which happens when the user declines to overwrite or
	 * when any step fails; each failure is shown in an error dialog.
	 */
	public boolean performFinish() {
		Exporter exporter = new Exporter();

		InputStream is = null;
		// Example: destination /tmp/out gives /tmp/out/XSLPipelines.jar.
		String archivePath = getDestinationFolder().getPath() + File.separator + RUNTIME_JAR_NAME;  
		File archiveFile = new File(archivePath);
		// Requires a project; the page only allows finishing once the wizard holds one.
		String projectPath = getProject().getLocationURI().getPath();
		
		try {
			// Asking before any file is touched lets the user cancel and choose another folder.
			if(archiveFile.exists()) {
				boolean isContinue = CommonActivator.openConfirm(XSLEasy.getActiveWorkbenchShell(), 
						CommonMessages.GenerateJarWizard_confirm_overwrite, CommonMessages.GenerateJarWizard_file + archiveFile.getName()
						+ CommonMessages.GenerateJarWizard_already_exist_overwrite_question);

				if(!isContinue) {
					return false;
				}
			}
			
			is = Platform.getBundle("de.lanritro.xe").getResource(COPYRIGHT_PATH).openStream();
			// The stream stays open until the finally block closes it, on success and on failure.
			String copyRight = Utils.readInputStream(is, "UTF-8");
			List<Contribution> contributions = new LinkedList<Contribution>();

			// Base contributions come first, then those for the chosen processor; the same list
			// feeds both the archive and the library export.
			contributions.addAll(Export.collectContributions(EXPORT_BASE));
			// retrieve the correct XSLT transformer extensions.
			contributions.addAll(Export.collectContributions(EXPORT_XSLT + getSelectedTransformer().name()));
			
			// Steps run in order and the first exception skips the rest, so if the shortcut copy
			// fails, the archive is already written but no libraries are exported.
			exporter.createArchive(archivePath, projectPath, copyRight, contributions);
			
			// copy the launcher shortcut next to the archive
			copyLNK(getDestinationFolder());

			// check if it is needed to copy all the library (jars) dependencies.
			if(isExportLibrary()) {
				Export.writeToFileSystem(getLibraryExportDestinationFolder(), contributions);
			}
			
			CommonActivator.openInformation(XSLEasy.getActiveWorkbenchShell(), CommonMessages.GenerateJarWizard_export_succesful , CommonMessages.GenerateJarWizard_project + getProject().getName() 
					+ CommonMessages.GenerateJarWizard_successfully_exported_to + archivePath + "\"");
		} catch (IOException ioe){
			CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), CommonMessages.GenerateJarWizard_export_error, CommonMessages.GenerateJarWizard_could_not_export + ioe.getMessage());
			return false;
		} catch (CoreException e){
			CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), CommonMessages.GenerateJarWizard_export_error, CommonMessages.GenerateJarWizard_could_not_export + e.getMessage());
			return false;
		} catch (DocumentException e) {
			CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), CommonMessages.GenerateJarWizard_export_error, CommonMessages.GenerateJarWizard_could_not_export + e.getMessage());
			return false;
		} finally {
			// Also reached on the early return when the user declines to overwrite; is is still
			// null then.
			Utils.closeStream(is);
		} 

		return true;
	}
	
	/**
	 * Copies the launcher shortcut from the de.lanritro.xe.external bundle into targetFolder
	 * unless a file of that name is already there, so an existing shortcut is kept. A missing
	 * bundle becomes an IOException, so performFinish reports it like any other export error.
	 */
	private void copyLNK(File targetFolder) throws IOException {
		Bundle bundle = Platform.getBundle("de.lanritro.xe.external");
		if(bundle == null) {
			throw new IOException(CommonMessages.GenerateJarWizard_bundle_external_could_not_be_found);
		}
		URL lnkUrl = bundle.getResource("/data/Open XSLPipelines.lnk");
		// Only the file name from the bundle URL is used here, to check for an existing copy in
		// the target.
		File sourcePath = new File(lnkUrl.getFile());

		String filename = sourcePath.getName();
		File fileToSave = new File(targetFolder, filename);

		if(!fileToSave.exists())  {
			copy(lnkUrl, targetFolder);
		}
	}
	
	/**
	 * Copy the given source to the given targetFolder. If the targetFolder does not exist, it will be created.
	 */
	private void copy(URL source, File targetFolder) throws IOException{

		// The target name is the part of the URL path after its last slash, e.g. /data/a.lnk gives
		// a.lnk.
		String sourcePath = source.getFile();
		String filename = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
		targetFolder.mkdirs();
		// Opened before the try, so the finally block closes it even when creating the output file
		// fails.
		InputStream is = new BufferedInputStream(source.openStream());
		OutputStream os = null;

		try {
			os = new BufferedOutputStream(new FileOutputStream(new File(targetFolder, filename)));
			/* Read the file about 8k at a time. */
			int bytesRead = 0;
			byte b_buffer[] = new byte[8196]; 

			// read returns -1 at end of stream; a read of 0 bytes writes nothing and loops again.
			while ((bytesRead = is.read(b_buffer)) > -1) 
			{
				os.write(b_buffer, 0, bytesRead);
			}

			os.flush();
		} finally {
			Utils.closeStream(os);
			Utils.closeStream(is);
		}
	}
	
	/**
	 * Reads the SaxonProcessor flag from the processor preference page's store; a flag that was
	 * never set reads as false, so XALAN is the fallback.
	 */
	private XsltTransformerFactory getSelectedTransformer() {
		IPreferenceStore store = new XSLProcessorPreferencePage().getPreferenceStore();
		boolean saxonEnabled = store.getBoolean("SaxonProcessor");

		if (saxonEnabled) {
			return XsltTransformerFactory.SAXON;
		} else {
			return XsltTransformerFactory.XALAN;
		}
	}
}
