/*
 * Checks the validation actions on the mapping editor's graphical page. Two stylesheets are
 * created: a valid one and a copy with one expression replaced. Every message dialog that opens is
 * recorded by title and closed through Ui.answer. The valid file must pass the XML check and the
 * mapping check. The copy must fail the mapping check under both settings of the Saxon preference.
 * The recorded titles must then match, in order.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.actions.ValidateMappingAction;
import de.lanritro.xe.actions.ValidateXmlAction;
import de.lanritro.xe.preferences.XSLProcessorPreferencePage;

/**
 * Job 4, behind the licence gate: Validate XML and Validate XSLT on the mapping editor's graphical
 * page, each with its dialog.
 */
public class ValidateTest {

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@After
	public void tearDown() {
		// Passing false closes editors without asking to save, so no dialog blocks the next test.
		page.closeAllEditors(false);
	}

	@Test
	public void validatesWithDialogs() throws Exception {
		// bad.xsl is the mapping with one text span replaced by "in/". The loop below expects this
		// to break the stylesheet.
		IProject project = Ui.project("ValidateTest", "m.xsl", EditorGateTest.MAPPING,
				"bad.xsl", EditorGateTest.MAPPING.replace("system-property('xsl:vendor')", "in/"));
		List<String> titles = new ArrayList<>();
		// The predicate accepts every MessageDialog. The handler stores the shell title before
		// close, because the shell is gone afterwards.
		Ui.answer(MessageDialog.class, d -> true, d -> {
			titles.add(d.getShell().getText());
			d.close();
		}, () -> {
			ValidateXmlAction xml = new ValidateXmlAction();
			xml.setTargetEditorPart(TransformTest.graphical(page, project.getFile("m.xsl")));
			xml.run();
			assertTrue(xml.isValid());

			ValidateMappingAction valid = new ValidateMappingAction();
			valid.setTargetEditorPart(TransformTest.graphical(page, project.getFile("m.xsl")));
			valid.run();
			assertTrue(valid.isValid());

			// Both processors report a broken stylesheet with their own message and the hint.
			IPreferenceStore store = CommonActivator.getDefault().getPreferenceStore();
			// false is tried first, then true, so the error dialogs of both processors appear in
			// that order.
			for (boolean saxon : new boolean[] { false, true }) {
				store.setValue(XSLProcessorPreferencePage.SAXON_PROCESSOR, saxon);
				ValidateMappingAction broken = new ValidateMappingAction();
				broken.setTargetEditorPart(TransformTest.graphical(page, project.getFile("bad.xsl")));
				try {
					broken.run();
				} finally {
					// Resetting in finally keeps the shared preference store at false even if run
					// throws. Later tests therefore do not inherit the Saxon setting.
					store.setValue(XSLProcessorPreferencePage.SAXON_PROCESSOR, false);
				}
				assertFalse(broken.isValid());
				// The message is also the assertion text, so a failing run shows it. A message
				// that begins with "null" counts as a failure.
				assertFalse(broken.getErrorMessage(), broken.getErrorMessage().startsWith("null"));
				assertTrue(broken.getErrorMessage(), broken.getErrorMessage().contains(CommonMessages.ValidateMappingAction_errormessage));
			}
		});
		// Four dialogs are expected: one information dialog for each passing check, then one error
		// dialog for each processor setting.
		assertEquals(Arrays.asList(CommonMessages.ValidateXmlAction_information_title, CommonMessages.ValidateMappingAction_information_title,
				CommonMessages.VALIDATION_ERROR, CommonMessages.VALIDATION_ERROR), titles);
	}
}
