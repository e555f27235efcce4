/*
 * Runs the XSD new-file wizard against a folder selection and checks that it writes a parseable
 * schema into that folder. The project and folder are reused if present, and only the target file
 * is removed first.
 */
package de.lanritro.xe.tests.xslteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.wst.xsd.ui.internal.wizards.NewXSDWizard;
import org.junit.Test;

/** Issue 3, job 4: the XSD wizard stand-in creates a well-formed schema in the selected folder. */
public class NewXSDWizardTest {

	@Test
	public void createsSchemaInSelectedFolder() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("NewXSDWizardTest");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFolder folder = project.getFolder("schemas");
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
		IFile file = folder.getFile("s.xsd");
		// Removing an existing s.xsd keeps file.exists() below from passing on a leftover from an
		// earlier run.
		if (file.exists()) {
			file.delete(true, null);
		}

		NewXSDWizard wizard = new NewXSDWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(folder));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// create() builds the pages' controls without showing the dialog, so the file name can be
		// set on the first page before finishing.
		dialog.create();
		try {
			((WizardNewFileCreationPage) wizard.getPages()[0]).setFileName("s.xsd");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}

		assertTrue(file.exists());
		org.w3c.dom.Document xsd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.getLocation().toFile());
		// getTagName returns the qualified name, so this holds only when the schema's root element
		// is written without a prefix.
		assertEquals("schema", xsd.getDocumentElement().getTagName());
	}
}
