/*
 * Drives the new-project wizard and the new-file wizards without blocking dialogs. open()
 * initialises a wizard with a selection and shows it non-modally. The test fills any fields it
 * needs, and finish() calls performFinish directly. The test then checks the created folders, the
 * file contents and, where no licence is involved, which editor became active. Editors that ask
 * for a licence open a LicenseWizard dialog, which Ui.answer closes while the finish step runs.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import de.lanritro.xe.license.wizard.LicenseWizard;
import de.lanritro.xe.wizards.createWizard.AdapterCreateWizard;
import de.lanritro.xe.wizards.createWizard.IdentityMappingCreateWizard;
import de.lanritro.xe.wizards.createWizard.XMLCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLPipelineCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLTCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLTProjectCreateWizard;

/**
 * Job 1: a new XSLT project with its folders, and the new-file wizards, each file opening in its
 * editor (the licence-gated editors open the licence wizard, which is cancelled).
 */
public class WizardsTest {

	private final IWorkbench workbench = PlatformUI.getWorkbench();
	private final IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();

	@After
	public void tearDown() {
		page.closeAllEditors(false);
	}

	@Test
	public void createsProjectAndFiles() throws Exception {
		// Deleting the old project lets the wizard create one of the same name again.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("WizardTest");
		if (project.exists()) {
			project.delete(true, null);
		}
		WizardDialog dialog = open(new XSLTProjectCreateWizard(), StructuredSelection.EMPTY);
		// The first Text without SWT.READ_ONLY is taken as the project name field.
		Ui.find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText("WizardTest");
		finish(dialog);
		for (String folder : new String[] { "Data", "Mapping", "Adapter", "Pipeline" }) {
			assertTrue(folder, project.getFolder(folder).exists());
		}

		IFolder mapping = project.getFolder("Mapping");
		// Only dialogs whose current page belongs to a LicenseWizard are closed, so other wizard
		// dialogs stay open. The returned list gives one entry for each licence request.
		List<WizardDialog> licence = Ui.answer(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof LicenseWizard, WizardDialog::close, () -> {
			finish(open(new XSLTCreateWizard(), new StructuredSelection(mapping)));
			finish(open(new IdentityMappingCreateWizard(), new StructuredSelection(mapping)));
		});
		// Files are numbered per folder: the first new stylesheet is NewStylesheet1.xsl and the
		// identity mapping becomes NewStylesheet2.xsl.
		assertTrue(read(mapping.getFile("NewStylesheet1.xsl")).contains("<xsl:template match=\"/\">"));
		assertTrue(read(mapping.getFile("NewStylesheet2.xsl")).contains("@*|node()"));
		// Both stylesheets opened in the XSLT editor, which asked for a licence.
		assertEquals(2, licence.size());

		IFolder data = project.getFolder("Data");
		finish(open(new XMLCreateWizard(), new StructuredSelection(data)));
		// The XML editor needs no licence, so the new file's editor must be the active one.
		assertEquals(data.getFile("NewXML1.xml"), page.getActiveEditor().getEditorInput().getAdapter(IFile.class));

		IFolder pipeline = project.getFolder("Pipeline");
		// The pipeline editor is licence-gated too.
		Ui.answer(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof LicenseWizard, WizardDialog::close,
				() -> finish(open(new XSLPipelineCreateWizard(), new StructuredSelection(pipeline))));
		assertTrue(read(pipeline.getFile("Pipeline1.xep")).contains("<InputAdapter/>"));

		IFolder adapter = project.getFolder("Adapter");
		AdapterCreateWizard adapterWizard = new AdapterCreateWizard();
		WizardDialog adapterDialog = open(adapterWizard, new StructuredSelection(adapter));
		// The predicate accepts any Combo, so this takes the first Combo in the wizard's widget
		// tree.
		Combo adapters = Ui.find(adapterDialog.getShell(), Combo.class, c -> true);
		// If the label is missing, indexOf returns -1 and SWT's Combo.select ignores that index.
		adapters.select(adapters.indexOf("CSV Adapter"));
		// Combo.select does not fire a selection event, so the event is sent by hand to let the
		// wizard react to the choice.
		adapters.notifyListeners(SWT.Selection, new Event());
		// Showing the second page before finishing brings its page into play, as a user clicking
		// Next would.
		adapterDialog.showPage(adapterWizard.getPage("adapterCreateWizardPage2"));
		finish(adapterDialog);
		IFile adapterFile = adapter.getFile("Adapter_1.xea");
		assertTrue(read(adapterFile).contains("de.lanritro.xe.adapter.csv.CSVAdapter"));
		assertEquals(adapterFile, page.getActiveEditor().getEditorInput().getAdapter(IFile.class));
	}

	private WizardDialog open(IWizard wizard, StructuredSelection selection) {
		((INewWizard) wizard).init(workbench, selection);
		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		// Without this, open() would run its own event loop and not return until the dialog
		// closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private void finish(WizardDialog dialog) {
		// Finish is asserted on the current page's wizard. The dialog is closed afterwards,
		// because performFinish does not close it.
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		dialog.close();
	}

	private String read(IFile file) throws Exception {
		// The bytes are decoded with the file's own charset rather than the platform default.
		return new String(file.getContents().readAllBytes(), file.getCharset());
	}
}
