/*
 * Opens stylesheets in the multi-page XSLT editor and checks its pages while the licence wizard
 * that opening it brings up is still open. All checks run in the wizard handler, whose results go
 * into a seen array that the test asserts once the handler is done; closing the wizard then
 * cancels the licence and closes the editor. Scratch projects come from Ui.project with file name
 * and content pairs.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.junit.Test;

import de.lanritro.xe.actions.ValidateXmlAction;
import de.lanritro.xe.editors.XSLTEditorMultiPageExtended;
import de.lanritro.xe.license.wizard.LicenseWizard;
import de.lanritro.xslteditor.core.editors.XSLTEditor;
import de.lanritro.xslteditor.core.model.xml.Document;

/**
 * Job 2 and the licence gate: a stylesheet opens in the XSLT editor with its graphical and source
 * pages; behind the licence wizard an edit of the source text shows on the graphical page and is
 * saved; the wizard, cancelled, closes the editor. A stylesheet that does not parse opens on its
 * source page, where Validate XML reports it.
 */
public class EditorGateTest {

	/**
	 * Names in.xml in the xe-source instruction; the edit test swaps it for out.xml, so the
	 * graphical page's root changes from "in" to "out".
	 */
	static final String MAPPING = "<?xe-source in.xml?><xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:template match='/'><r><xsl:value-of select=\"system-property('xsl:vendor')\"/></r></xsl:template></xsl:stylesheet>";

	@Test
	public void editShowsAndSavesBehindGateThatClosesEditor() throws Exception {
		IFile file = Ui.project("GateTest", "in.xml", "<in><a/></in>", "out.xml", "<out/>", "m.xsl", MAPPING).getFile("m.xsl");
		String edited = MAPPING.replace("in.xml", "out.xml");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		// Slots are filled inside the dialog handler; slot 5 holds any Throwable, so a failure
		// there is reported rather than lost.
		Object[] seen = new Object[6];
		List<WizardDialog> dialogs = Ui.answer(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof LicenseWizard, d -> {
			try {
				// The editor is up behind the licence wizard.
				XSLTEditorMultiPageExtended editor = (XSLTEditorMultiPageExtended) page.getEditorReferences()[0].getEditor(false);
				XSLTEditor graphical = (XSLTEditor) editor.getInternalEditor(0);
				seen[0] = graphical.lineViewer.sourceViewer.getTree().getItemCount();
				seen[1] = ((Document) graphical.lineViewer.sourceViewer.getInput()).getRoot().getName();
				StructuredTextEditor source = (StructuredTextEditor) editor.getInternalEditor(1);
				IDocument text = source.getDocumentProvider().getDocument(source.getEditorInput());
				seen[2] = text.get();
				// edit on the source page, see it on the graphical page, save
				Method show = MultiPageEditorPart.class.getDeclaredMethod("setActivePage", int.class);
				show.setAccessible(true);
				show.invoke(editor, 1);
				text.set(edited);
				show.invoke(editor, 0);
				seen[3] = ((Document) graphical.lineViewer.sourceViewer.getInput()).getRoot().getName();
				editor.doSave(null);
				// Read from disk, to prove doSave wrote the edited text.
				seen[4] = new String(Files.readAllBytes(file.getLocation().toFile().toPath()), "UTF-8");
			} catch (Throwable t) {
				seen[5] = t;
			}
			// Closing the licence wizard cancels it, which closes the editor.
			d.close();
		}, () -> IDE.openEditor(page, file));
		// Checked first, so an exception shows instead of a mismatch caused by empty slots.
		assertEquals(null, seen[5]);
		assertEquals(1, dialogs.size());
		assertEquals(1, seen[0]);
		assertEquals("in", seen[1]);
		assertEquals(MAPPING, seen[2]);
		assertEquals("out", seen[3]);
		assertEquals(edited, seen[4]);
		assertTrue(Ui.waitFor(() -> page.getEditorReferences().length == 0));
	}

	@Test
	public void brokenFileOpensOnSourcePageAndValidateXmlReportsIt() throws Exception {
		// A truncated start tag, so the stylesheet does not parse.
		IFile file = Ui.project("BrokenTest", "b.xsl", "<xsl:stylesheet").getFile("b.xsl");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		Object[] seen = new Object[3];
		Ui.answer(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof LicenseWizard, d -> {
			try {
				XSLTEditorMultiPageExtended editor = (XSLTEditorMultiPageExtended) page.getEditorReferences()[0].getEditor(false);
				// True when the editor chose the source page (index 1).
				seen[0] = editor.getActiveEditorPage() == editor.getInternalEditor(1);
				ValidateXmlAction validate = new ValidateXmlAction();
				validate.setTargetEditorPart(editor);
				// Counts the message dialogs that validation opens; exactly one is expected.
				seen[1] = Ui.answer(MessageDialog.class, m -> true, MessageDialog::close, validate::run).size();
				seen[2] = validate.isValid();
			} catch (Throwable t) {
				// A Throwable stored here fails the check that seen[2] is false.
				seen[2] = t;
			}
			d.close();
		}, () -> IDE.openEditor(page, file));
		assertEquals(true, seen[0]);
		assertEquals(1, seen[1]);
		assertEquals(false, seen[2]);
	}
}
