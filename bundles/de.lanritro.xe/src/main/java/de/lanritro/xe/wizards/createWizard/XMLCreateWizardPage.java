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

public class XMLCreateWizardPage extends WizardNewFileCreationPage implements SelectionListener {

	private static String PAGE_NAME = "xmlcreateWizardPage"; //$NON-NLS-1$

	/** the title for the wizard */
	protected String TITLE = "XML";

	/** the description for the page */
	protected String DESCRIPTION = CommonMessages.XMLCreateWizardPage_description;

	/** path to the template file for initializing the contents of the file */
	protected String TEMPLATE_PATH = "/data/templates/plainXML.xml";

	/** path to the copyright file */
	protected String COPYRIGHT_PATH = "/data/templates/spcopyright.txt";

	private static final String NAME = "NewXML";
	private static final String EXT = ".xml";

	/** workbench */
	private final IWorkbench workbench;

	private int number = 1;

	/**
	 * Constructor for XMLCreateWizardPage.
	 *
	 * @param aWorkbench
	 * @param selection
	 *            the selection
	 */
	public XMLCreateWizardPage(IWorkbench aWorkbench, IStructuredSelection selection) {
		super(PAGE_NAME, selection);
		// Read during construction, so a subclass that reassigns TITLE or DESCRIPTION does so too
		// late to affect the title or description.
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		setImageDescriptor(CommonIcon.XML_WIZARD.getImageDescriptor());
		this.workbench = aWorkbench;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.WizardNewFileCreationPage#createControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		// A free name is searched only when a container is known; otherwise NewXML1.xml is
		// suggested.
		if (getContainerFullPath() != null)
			createFileName();
		// Example: if NewXML1.xml and NewXML2.xml exist, this suggests NewXML3.xml. number keeps
		// its increased value for later calls.
		setFileName(NAME + number + EXT);
		setPageComplete(validatePage());
	}

	/**
	 * This method should be called when the finish button is pressed in the
	 * wizard. Creates the new file and opens it in an editor.
	 */
	public boolean finish() {
		IFile newFile = createNewFile();

		if (newFile == null) {
			return false; // ie.- creation was unsuccessful
		}

		// Since the file resource was created fine, open it for editing
		try {
			IWorkbenchWindow dwindow = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage page = dwindow.getActivePage();
			// With no active page the file is still created and true is returned, just without
			// opening an editor.
			if (page != null) {
				IDE.openEditor(page, newFile, true);
			}

		} catch (PartInitException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse
	 * .swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	protected InputStream getInitialContents() {
		InputStream templateIs = null;
		InputStream copyrightIs = null;
		String content = null;
		try {
			templateIs = this.getClass().getResourceAsStream(TEMPLATE_PATH);
			copyrightIs = this.getClass().getResourceAsStream(COPYRIGHT_PATH);
			content = Utils.readInputStream(templateIs, "UTF-8");
			content += "\n<!--" + Utils.readInputStream(copyrightIs, "UTF-8") + "-->";
		} catch (Exception e) {
			XSLEasy.logException(e);
		} finally {
			Utils.closeStream(copyrightIs);
			Utils.closeStream(templateIs);
		}
		// Read as UTF-8 and encoded as UTF-8, the encoding the template declares.
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}
	
	
	/** Increments the number until no file with the generated name exists in the container. */
	private void createFileName() {
		// One recursive call per consecutive existing name. The path is resolved against the
		// workspace root.
		IPath path = this.getContainerFullPath().append(NAME+number+EXT);
		IFile file = CommonActivator.getPluginWorkspace().getRoot().getFile(path);
		if(file.exists()) {
			number++;
			createFileName();			
		}
	}

}
