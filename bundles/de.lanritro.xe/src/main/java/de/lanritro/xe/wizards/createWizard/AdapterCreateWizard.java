/*
 * Runs a two-page wizard that creates an adapter file. init builds both pages, so it must run
 * before addPages, which only registers them. Page 1 stores the chosen AdapterInfo here through
 * setAdapterInfo. Page 2 reads the selection, viewers, resource, base name and extension from here
 * to pick a folder and a free file name. On finish, page 2 creates the file, the adapter built
 * from the stored info is serialised into memory, and those bytes replace the file's contents
 * before it opens in an editor.
 */
package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.Utils;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.Adapter;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.adapter.AdapterInfo;
import de.lanritro.xe.ui.dialogs.FileFilter;
import de.lanritro.xslteditor.core.ui.lineviewer.SearchableTreeViewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard for creating XSLT-Adapter.
 */
public class AdapterCreateWizard extends Wizard implements INewWizard {
	/**
	 * Prefix of generated names: page 2 appends a number and getExtension(), e.g. "Adapter_" + 3 +
	 * extension, and matches existing files against the same prefix.
	 */
	private final String baseFileName = "Adapter_";
	private IStructuredSelection selection;
	private IWorkbench workbench;
	private AdapterCreateWizardPage1 adapterPage1;
	private AdapterCreateWizardPage2 adapterPage2;
	private SearchableTreeViewer sourceViewer;
	private SearchableTreeViewer targetViewer;
	/**
	 * Fallback source for the target folder. Page 2 uses it only when the selection is null and at
	 * least one viewer is set.
	 */
	private IResource resource;
	private AdapterInfo adapterInfo;

	/**
	 * Constructor for the AdapterCreateWizard
	 */
	public AdapterCreateWizard() {
		this(null, null, null);
	}

	public AdapterCreateWizard(SearchableTreeViewer sourceViewer, SearchableTreeViewer targetViewer, IResource resource) {
		this.sourceViewer = sourceViewer;
		this.targetViewer = targetViewer;
		this.resource = resource;
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		addPage(adapterPage1);
		addPage(adapterPage2);
	}

	public AdapterInfo getAdapterInfo() {
		return adapterInfo;
	}

	protected String getBaseFileName() {
		return baseFileName;
	}

	/**
	 *
	 * @return the adapter file extension without its first character
	 */
	protected String getExtension() {
		// Drops the first character of the adapter filter's extension. The rest is appended right
		// after the number, both in generated names and in page 2's name pattern.
		return FileFilter.ADAPTER.getExtension().substring(1);
	}

	/**
	 * @return the resource
	 */
	public IResource getResource() {
		return resource;
	}

	/**
	 * Returns the selection
	 *
	 * @return the selection
	 */
	public IStructuredSelection getSelection() {
		return selection;
	}

	/**
	 * @return the sourceViewer
	 */
	public SearchableTreeViewer getSourceViewer() {
		return sourceViewer;
	}

	/**
	 * @return the targetViewer
	 */
	public SearchableTreeViewer getTargetViewer() {
		return targetViewer;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org .eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench theWorkbench, IStructuredSelection theSelection) {
		// The pages created here are what addPages registers, and performFinish needs the
		// workbench stored here.
		this.selection = theSelection;
		this.workbench = theWorkbench;
		setWindowTitle(CommonMessages.AdapterCreateWizard_create_adapter);
		setNeedsProgressMonitor(true);
		this.adapterPage1 = new AdapterCreateWizardPage1(
				CommonMessages.FunctionAdapterCreationWizard_AdapterCreateWizardPage_title,
				CommonMessages.FunctionAdapterCreationWizard_AdapterCreateWizardPage_desc);

		this.adapterPage2 = new AdapterCreateWizardPage2(theSelection,
				CommonMessages.FunctionAdapterCreationWizard_message);

		this.setDefaultPageImageDescriptor(CommonIcon.FUNCTION_WIZARD_ICON.getImageDescriptor());

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Page 2 creates the file with its initial contents first; those contents are replaced
		// below by the serialised adapter.
		IFile newFile = adapterPage2.createNewFile();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		if (newFile != null && page != null) {
			InputStream is = null;
			Adapter adapter = null;
			try {
				// Uses the AdapterInfo that page 1 stored. A CoreException leaves adapter null, so
				// the file keeps its initial contents and no editor opens.
				adapter = getAdapterInfo().makeAdapterObject();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			if (adapter != null) {
				try {
					AdapterFactoryEclipse factory = new AdapterFactoryEclipse();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					factory.saveAdapter(out, adapter);
					is = new ByteArrayInputStream(out.toByteArray());
					// force is true and keepHistory false, so the contents are replaced even if
					// the file is out of sync with the file system, and no local history entry is
					// kept.
					newFile.setContents(is, true, false, null);
					IDE.openEditor(page, newFile, true);
				} catch (CoreException e) {
					XSLEasy.logException(e);
				} catch (IOException e) {
					XSLEasy.logException(e);
				} finally {
					Utils.closeStream(is);
				}
			}
		}
		// Returns true on every path, including when creating or saving the file fails, so the
		// wizard closes in all cases.
		return true;
	}

	public void setAdapterInfo(AdapterInfo adapterInfo) {
		this.adapterInfo = adapterInfo;
	}

	/**
	 * @param resource
	 *            the resource to set
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
	}

	/**
	 * @param treeViewer
	 *            the sourceViewer to set
	 *
	 */
	public void setSourceViewer(SearchableTreeViewer treeViewer) {
		this.sourceViewer = treeViewer;
	}

	/**
	 * @param targetViewer
	 *            the targetViewer to set
	 *
	 */
	public void setTargetViewer(SearchableTreeViewer targetViewer) {
		this.targetViewer = targetViewer;
	}

}
