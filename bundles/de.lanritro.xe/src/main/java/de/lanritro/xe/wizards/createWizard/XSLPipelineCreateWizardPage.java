/*
 * A new-file wizard page that creates a pipeline file with an .xep extension in the selected
 * container. The page's content comes from a bundled template. When the controls are built, it
 * proposes the first name of the form Pipeline<n>.xep that is not already taken in that container.
 * The owning wizard calls finish, which creates the file through the inherited page logic and then
 * opens it in an editor of the active workbench page.
 */
package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

public class XSLPipelineCreateWizardPage extends WizardNewFileCreationPage implements SelectionListener {
	/**
	 * Also passed to the superclass as the page name, so it identifies this page within its
	 * wizard.
	 */
	private static String PAGE_NAME = "de.lanritro.xe.wizard.xepipelinecreatewizardpage";
	
	protected String TITLE = CommonMessages.XSLPipelineCreateWizardPage_xsl_pipeline;
	protected String DESCRIPTION = CommonMessages.XSLPipelineCreateWizardPage_create_pipeline;
	protected String TEMPLATE_PATH = "/data/templates/xepipeline.xep";
	
	private static final String NAME = "Pipeline";
	private static final String EXT = ".xep";
	/**
	 * Counter for the proposed file name. It starts at 1 and is only ever increased by
	 * createFileName, so the proposal never goes below Pipeline1.xep.
	 */
	private int number = 1;
	
	private final IWorkbench workbench;
	
	public XSLPipelineCreateWizardPage(IWorkbench aWorkbench, IStructuredSelection selection) {
		super(PAGE_NAME, selection);
	    setTitle(TITLE);
	    setDescription(DESCRIPTION);
	    setImageDescriptor(CommonIcon.XSLT_WIZARD.getImageDescriptor());
	    workbench = aWorkbench;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	    // Without a selected container there is nowhere to check for clashes, so the name stays at
	    // Pipeline1.xep.
	    if (getContainerFullPath() != null) {
	      createFileName();
	    }

	    setFileName(NAME+number+EXT);
	    // Validates right away so the Finish button reflects the proposed name and container
	    // before the user types anything.
	    setPageComplete(validatePage());
	}

	public boolean finish() {
	    // A null result means the file could not be created, so nothing is opened and the wizard
	    // stays open.
	    IFile newFile = createNewFile();
	    if (newFile == null) {
	      return false;
	    }
	    try {
	      IWorkbenchWindow dwindow = workbench.getActiveWorkbenchWindow();
	      IWorkbenchPage page = dwindow.getActivePage();
	      // With no active page the file is still created and the method still reports success; it
	      // just is not opened.
	      if (page != null) {
	        IDE.openEditor(page, newFile, true);
	      }
	      return true;
	    } catch (PartInitException e) {
	      // By this point the file already exists, yet false is returned, which keeps the wizard
	      // open.
	      e.printStackTrace();
	    }
	    return false;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}
	
	@Override
	protected InputStream getInitialContents() {
		// Class.getResourceAsStream resolves the absolute path against the bundle's class loader
		// and yields null when the resource is absent, so the method may return null.
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(TEMPLATE_PATH);
		} catch (Exception e) {
			XSLEasy.logException(e);
		}
		
		return is;
	}
	
	/**
	 * Create the name of the file and check whether the file already exists.
	 */
	private void createFileName() {
		// Tries the current number; if that file exists, it increments and recurses. For example,
		// with Pipeline1.xep and Pipeline2.xep present, it settles on Pipeline3.xep.
		IPath path = getContainerFullPath().append(NAME+number+EXT);
		final IFile file = CommonActivator.getPluginWorkspace().getRoot().getFile(path);
		if (file.exists()) {
			number++;
			createFileName();
	    }
	}
	
	@Override
	protected boolean validatePage() {
		return super.validatePage();
	}
}
