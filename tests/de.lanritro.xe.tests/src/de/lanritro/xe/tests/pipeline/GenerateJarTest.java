package de.lanritro.xe.tests.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.pipeline.actions.GenerateJarAction;
import de.lanritro.xe.pipeline.wizards.GenerateJarWizard;

/**
 * Job 5: the export wizard writes XSLPipelines.jar and its libraries into a chosen folder and
 * asks before overwriting; the jar runs on a plain JVM. The action that opens the wizard refuses
 * without a licence.
 */
public class GenerateJarTest {

	/** The key of the wizard page's destination field. */
	private static final String DESTINATION = "de.lanritro.xe.pipeline.GenerateJarWizard.libExportDestText";

	@Test
	public void wizardWritesTheRunnableJarAndItsLibrariesAndAsksBeforeOverwriting() throws Exception {
		IProject project = PipelineEditorTest.project("PipeJar", false);
		// a new folder beside the project, in the test workspace
		File folder = new File(project.getLocation().toFile().getParentFile(), "PipeJarExport");
		File jar = new File(folder, "XSLPipelines.jar");
		List<String> shown = new ArrayList<String>();

		assertTrue(export(project, folder, dialog -> {
			shown.addAll(Dialogs.labels(dialog));
			dialog.close();
		}));
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("The project PipeJar was exported successfully to \"" + folder.getPath())));
		assertTrue(Arrays.asList(folder.list()).containsAll(Arrays.asList("XSLPipelines.jar", "Open XSLPipelines.lnk",
				"commons-cli-1.2.jar", "dom4j-2.1.4.jar", "common-xslt.jar", "adapter-core.jar", "csvadapter.jar", "xalan.jar")));
		try (JarFile archive = new JarFile(jar)) {
			assertTrue(archive.getManifest().getMainAttributes().getValue("Class-Path").contains("csvadapter.jar"));
			for (String entry : new String[] { "a.xep", "csv.xea", "m.xsl" }) {
				assertTrue(entry, archive.getEntry("resources/PipeJar/" + entry) != null);
			}
			assertTrue(archive.getEntry("resources/PipeJar/in.csv") == null);
		}
		// the jar runs the pipeline on a plain JVM, with the result of the run in the IDE
		Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", jar.getPath(),
				"-p", "PipeJar/a.xep", "-in", project.getFile("in.csv").getLocation().toOSString()).start();
		assertEquals(PipelineEditorTest.RESULT, new String(java.getInputStream().readAllBytes(), "UTF-8"));

		long written = jar.lastModified();
		shown.clear();
		assertFalse(export(project, folder, dialog -> {
			shown.addAll(Dialogs.labels(dialog));
			Dialogs.press(dialog, IDialogConstants.CANCEL_ID);
		}));
		assertTrue(shown.toString(), shown.contains("The file XSLPipelines.jar already exists. Do you want to overwrite it?"));
		assertEquals(written, jar.lastModified());
	}

	@Test
	public void finishWaitsForAProject() {
		GenerateJarWizard wizard = new GenerateJarWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		boolean canFinish = wizard.canFinish();
		dialog.close();
		assertFalse(canFinish);
	}

	@Test
	public void exportIsRefusedWithoutLicence() {
		List<String> shown = new ArrayList<String>();
		Dialogs.answer(MessageDialog.class, w -> true, dialog -> {
			shown.addAll(Dialogs.labels(dialog));
			// No, the second button
			Dialogs.press(dialog, 1);
		});
		// returns at once: the wizard does not open
		new GenerateJarAction().run();
		assertTrue(shown.toString(), shown.contains(CommonMessages.GenerateJarAction_only_in_full_version + CommonMessages.GenerateJarAction_visit_shop_question));
	}

	/**
	 * Opens the wizard on the project's pipeline, as the action does past its licence check,
	 * enters the folder and presses Finish (then Cancel, if the wizard stays open); the message
	 * that follows Finish goes to the answer. Returns whether the wizard finished.
	 */
	private static boolean export(IProject project, File folder, Consumer<MessageDialog> answer) {
		GenerateJarWizard wizard = new GenerateJarWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFile("a.xep")));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		Dialogs.answer(WizardDialog.class, w -> w == dialog, d -> {
			Dialogs.find(d.getShell(), Text.class, t -> DESTINATION.equals(t.getData("org.eclipse.swtbot.widget.key")))
					.setText(folder.getPath());
			Dialogs.answer(MessageDialog.class, w -> true, answer);
			Dialogs.press(d, IDialogConstants.FINISH_ID);
			if (d.getShell() != null) {
				Dialogs.press(d, IDialogConstants.CANCEL_ID);
			}
		});
		return dialog.open() == WizardDialog.OK;
	}
}
