package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.junit.Test;

import de.lanritro.xe.editors.XSLTEditorMultiPageExtended;
import de.lanritro.xe.license.wizard.LicenseWizard;
import de.lanritro.xslteditor.core.editors.XSLTEditor;

/**
 * Job 2 and the licence gate: a stylesheet opens in the XSLT editor with its graphical and source
 * pages; without a licence the licence wizard comes up and, cancelled, closes the editor.
 */
public class EditorGateTest {

	static final String MAPPING = "<?xe-source in.xml?><xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:template match='/'><r><xsl:value-of select=\"system-property('xsl:vendor')\"/></r></xsl:template></xsl:stylesheet>";

	@Test
	public void gateClosesEditorWithoutLicence() throws Exception {
		IFile file = Ui.project("GateTest", "in.xml", "<in><a/></in>", "m.xsl", MAPPING).getFile("m.xsl");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		Object[] seen = new Object[2];
		List<WizardDialog> dialogs = Ui.answer(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof LicenseWizard, d -> {
			// The editor is up behind the licence wizard.
			XSLTEditorMultiPageExtended editor = (XSLTEditorMultiPageExtended) page.getEditorReferences()[0].getEditor(false);
			seen[0] = ((XSLTEditor) editor.getInternalEditor(0)).lineViewer.sourceViewer.getTree().getItemCount();
			StructuredTextEditor source = (StructuredTextEditor) editor.getInternalEditor(1);
			seen[1] = source.getDocumentProvider().getDocument(source.getEditorInput()).get();
			d.close();
		}, () -> IDE.openEditor(page, file));
		assertEquals(1, dialogs.size());
		assertEquals(1, seen[0]);
		assertEquals(MAPPING, seen[1]);
		assertTrue(Ui.waitFor(() -> page.getEditorReferences().length == 0));
	}
}
