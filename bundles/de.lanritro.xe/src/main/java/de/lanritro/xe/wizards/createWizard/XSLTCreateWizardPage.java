package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

public class XSLTCreateWizardPage extends WizardNewFileCreationPage implements SelectionListener {
	private static String PAGE_NAME = CommonMessages.NewXSLTPage_PageName;
    
	protected String TITLE = CommonMessages.NewXSLTPage_Title;
	protected String DESCRIPTION = CommonMessages.NewXSLTPage_Description;
	/**
	 * Both paths are absolute classpath resources that are resolved against this class's loader in
	 * getInitialContents.
	 */
	protected String TEMPLATE_PATH = "/data/templates/plainMapping.xsl";
	protected String COPYRIGHT_PATH = "/data/templates/spcopyright.txt";
	
	private static final String NAME = "NewStylesheet";
	private static final String EXT = ".xsl";
	
	private int number = 1;	
	private final IWorkbench workbench;
	
	public XSLTCreateWizardPage(IWorkbench aWorkbench, IStructuredSelection selection) {
	    super(PAGE_NAME, selection);
	    setTitle(TITLE);
	    setDescription(DESCRIPTION);
	    setImageDescriptor(CommonIcon.XSLT_WIZARD.getImageDescriptor());
	    workbench = aWorkbench;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	    // Name probing needs a container; without one the proposal stays NewStylesheet1.xsl.
	    if (getContainerFullPath() != null) {
	      createFileName();
	    }

	    setFileName(NAME+number+EXT);
	    // Sets the Finish button state for the pre-filled name before any user input.
	    setPageComplete(validatePage());
	}

	public boolean finish() {
	    IFile newFile = createNewFile();
	    if (newFile == null) {
	      return false; // ie.- creation was unsuccessful
	    }
	    try {
	      IWorkbenchWindow dwindow = workbench.getActiveWorkbenchWindow();
	      IWorkbenchPage page = dwindow.getActivePage();
	      // A missing active page skips opening the editor but still counts as success.
	      if (page != null) {
	        IDE.openEditor(page, newFile, true);
	      }
	      return true;
	    } catch (PartInitException e) {
	      // The file has already been created here, but false keeps the wizard open.
	      e.printStackTrace();
	    }
	    return false;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// not needed
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// not needed
	}
	
	@Override
	protected InputStream getInitialContents() {
		InputStream templateIs = null;
		InputStream copyrightIs = null;
		String content = null;
		
		try {
			// Both resources are opened before either is read, so the finally block below has both
			// streams to release.
			templateIs = this.getClass().getResourceAsStream(TEMPLATE_PATH);
			copyrightIs = this.getClass().getResourceAsStream(COPYRIGHT_PATH);
			content = Utils.readInputStream(templateIs,
					"UTF-8");
			content += "\n<!--"+Utils.readInputStream(copyrightIs,
							"UTF-8")+"-->";
		} catch (Exception e) {
			XSLEasy.logException(e);
		} finally {
			Utils.closeStream(copyrightIs);
			Utils.closeStream(templateIs);
		}
		
		// Hands the combined text to the superclass as an in-memory stream, so no resource stream
		// stays open after the file is written.
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	
	/**
	 * Create the name of the file and check whether the file already exists.
	 */
	private void createFileName() {
		// Recursive probe. If NewStylesheet1.xsl exists, number becomes 2 and NewStylesheet2.xsl
		// is checked, and so on until a free name is found.
		IPath path = getContainerFullPath().append(NAME+number+EXT);
		final IFile file = CommonActivator.getPluginWorkspace().getRoot().getFile(path);
		if (file.exists()) {
			number++;
			createFileName();
	    }
	}
}
