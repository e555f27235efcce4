// Stand-in for the WST bundle org.eclipse.wst.xsd.ui (WST is not on Maven Central): a new-file
// wizard that creates an empty XML schema in the selected folder.
package org.eclipse.wst.xsd.ui.internal.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewXSDWizard extends BasicNewResourceWizard {

	private static final String CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<schema xmlns=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n"
			+ "</schema>\n";

	private WizardNewFileCreationPage page;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		setWindowTitle("New XML Schema");
	}

	@Override
	public void addPages() {
		page = new WizardNewFileCreationPage("NewXSDWizardPage", getSelection()) {
			@Override
			protected InputStream getInitialContents() {
				return new ByteArrayInputStream(CONTENT.getBytes(StandardCharsets.UTF_8));
			}
		};
		page.setTitle("XML Schema");
		page.setDescription("Create a new XML schema file.");
		page.setFileName("NewXMLSchema.xsd");
		page.setFileExtension("xsd");
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		IFile file = page.createNewFile();
		if (file == null) {
			return false;
		}
		selectAndReveal(file);
		return true;
	}
}
