/*
 * Calls the run action's private methods by reflection to transform a mapping with Saxon and with
 * Xalan. The Xalan result is shown in the result view. It checks that an XPath error in the
 * stylesheet and an input that is not well-formed each open an error dialog, and that
 * transformLocally then returns null. tearDown closes the editors that graphical() opens.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.actions.TransformMappingAction;
import de.lanritro.xe.views.XEBrowserView;
import de.lanritro.xslteditor.core.editors.StringEditorInput;
import de.lanritro.xslteditor.core.editors.XSLTEditor;

/**
 * Job 3, behind the licence gate: the run action transforms the mapping's input document with
 * Saxon and with Xalan and shows the result in the result view; an XPath error and an input
 * document that is not well-formed are reported.
 */
public class TransformTest {

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@After
	public void tearDown() {
		page.closeAllEditors(false);
	}

	@Test
	public void resultShowsWithBothProcessorsAndXPathErrorIsReported() throws Exception {
		// broken.xml lacks its end tag; bad.xsl replaces the function call with "in/", which makes
		// the XPath invalid.
		IProject project = Ui.project("TransformTest", "in.xml", "<in/>", "broken.xml", "<in>", "m.xsl", EditorGateTest.MAPPING,
				"bad.xsl", EditorGateTest.MAPPING.replace("system-property('xsl:vendor')", "in/"));
		TransformMappingAction action = new TransformMappingAction();
		// transformLocally is private; its returned File holds the result.
		Method transform = TransformMappingAction.class.getDeclaredMethod("transformLocally", StringEditorInput.class, String.class,
				String.class, String.class, XsltTransformerFactory.class);
		transform.setAccessible(true);
		StringEditorInput input = input(project.getFile("m.xsl"));

		File saxon = (File) transform.invoke(action, input, "in.xml", null, input.getContent(), XsltTransformerFactory.SAXON);
		// The vendor string tells the processors apart: Saxonica for Saxon.
		assertTrue(new String(Files.readAllBytes(saxon.toPath()), "UTF-8").contains("Saxonica"));
		File xalan = (File) transform.invoke(action, input, "in.xml", null, input.getContent(), XsltTransformerFactory.XALAN);
		// Apache for Xalan.
		assertTrue(new String(Files.readAllBytes(xalan.toPath()), "UTF-8").contains("Apache"));

		Method openViewer = TransformMappingAction.class.getDeclaredMethod("openViewer", File.class);
		openViewer.setAccessible(true);
		openViewer.invoke(action, xalan);
		XEBrowserView view = (XEBrowserView) page.findView(XEBrowserView.ID);
		// The view has the file loaded once its URL ends with the result's name.
		assertTrue(Ui.waitFor(() -> view.getBrowser().getUrl().endsWith(xalan.getName())));

		// The error dialog opens on the shell of the mapping editor's graphical page.
		Field editor = TransformMappingAction.class.getDeclaredField("xsltEditor");
		editor.setAccessible(true);
		// The action's private editor field is set because the error dialog needs the graphical
		// page's shell.
		editor.set(action, graphical(page, project.getFile("bad.xsl")));
		StringEditorInput bad = input(project.getFile("bad.xsl"));
		List<String> errors = new ArrayList<>();
		Ui.answer(MessageDialog.class, d -> true, d -> {
			errors.add(d.getShell().getText());
			d.close();
		}, () -> {
			// Both failing calls run as the action, so their error dialogs are answered as they
			// open.
			Object badMapping = transform.invoke(action, bad, "in.xml", null, bad.getContent(), XsltTransformerFactory.SAXON);
			Object brokenInput = transform.invoke(action, input, "broken.xml", null, input.getContent(), XsltTransformerFactory.XALAN);
			// Waits until both error dialogs have been answered.
			assertTrue(Ui.waitFor(() -> errors.size() == 2));
			// On failure transformLocally returns null.
			assertNull(badMapping);
			assertNull(brokenInput);
		});
		String title = CommonMessages.TransformMappingAction_error_transformation_title;
		// Both errors use the same title.
		assertEquals(List.of(title, title), errors);
	}

	static StringEditorInput input(IFile file) throws Exception {
		// Wraps the file's current contents together with the file.
		return new StringEditorInput(file.getContents(), file);
	}

	/** The graphical page of the mapping editor, on the site of a text editor of the file. */
	static XSLTEditor graphical(IWorkbenchPage page, IFile file) throws Exception {
		// The text editor supplies a real editor site; the XSLTEditor is initialised on it without
		// being opened itself.
		IEditorPart text = IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor");
		XSLTEditor editor = new XSLTEditor();
		editor.init(text.getEditorSite(), input(file));
		return editor;
	}
}
