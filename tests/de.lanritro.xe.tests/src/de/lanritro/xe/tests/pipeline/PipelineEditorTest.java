/*
 * Tests of the pipeline editor, run on the active workbench page. Each test builds a small project
 * with a CSV input, a CSV adapter, a stylesheet and a pipeline that names them, then opens the
 * pipeline through behindGate. behindGate registers an answer for the licence wizard before it
 * opens the editor, so the test body runs inside that answer while the wizard is up; closing the
 * wizard afterwards must make the editor close. Every Dialogs.answer is registered before the call
 * that brings its dialog up. Shared helpers read and write files, look up the contributor's
 * actions, and reach the slot labels' drop adapters and menu items.
 */
package de.lanritro.xe.tests.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.Test;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.editors.XSLTEditorMultiPageExtended;
import de.lanritro.xe.pipeline.actions.GenerateInputExampleAction;
import de.lanritro.xe.pipeline.actions.GenerateJarAction;
import de.lanritro.xe.pipeline.actions.GenerateOutputExampleAction;
import de.lanritro.xe.pipeline.actions.OpenPipelineAction;
import de.lanritro.xe.pipeline.actions.RemoveAllAction;
import de.lanritro.xe.pipeline.actions.RunXSLFlowAction;
import de.lanritro.xe.pipeline.editors.PipelineActionBarContributor;
import de.lanritro.xe.pipeline.editors.PipelineEditor;
import de.lanritro.xe.pipeline.img.PipelineIcon;
import de.lanritro.xe.ui.dialogs.FileSelectionDialog;
import de.lanritro.xe.views.Navigator;
import de.lanritro.xe.views.XEBrowserView;
import de.lanritro.xslteditor.core.editors.XSLTEditor;
import de.lanritro.xslteditor.core.model.xml.Document;

/**
 * Jobs 1-4 of the pipeline editor, each run behind the editor's licence gate: the job runs while
 * the licence wizard is up, then the wizard is cancelled and the gate closes the editor. Also: the
 * editor's menu, and Open Pipeline opening the pipeline editor.
 */
public class PipelineEditorTest {

	/**
	 * Semicolon-separated input with a header row and two data rows; the header names id and name
	 * are what the mapping test later expects as the children of a source row.
	 */
	static final String CSV = "id;name\n1;Ann\n2;Bob\n";
	static final String XEA = "<Adapter class=\"de.lanritro.xe.adapter.csv.CSVAdapter\">"
			+ "<Parameter name=\"COLUMN_NAMES_IN_FIRST_ROW\" value=\"true\"/></Adapter>";
	/**
	 * Copies only the name of each root/row, so the transformed output keeps a single column.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><root><xsl:for-each select=\"root/row\"><row><name><xsl:value-of select=\"name\"/>"
			+ "</name></row></xsl:for-each></root></xsl:template></xsl:stylesheet>";
	/**
	 * Expected content of out.csv after a run: the header "name" followed by Ann and Bob. It is
	 * also written up front as the output document when withOutput is set.
	 */
	static final String RESULT = "name\nAnn\nBob\n";

	/** The project's files; the pipeline a.xep names all five. */
	static IProject project(String name, boolean withOutput) throws Exception {
		// "/P/" is a placeholder for the project name, replaced below; for "PipeRun" the first
		// slot becomes /PipeRun/in.csv. The one csv.xea serves as both the input and the output
		// adapter.
		String xep = "<Pipeline><InputDocument>/P/in.csv</InputDocument><InputAdapter>/P/csv.xea</InputAdapter>"
				+ "<Mapping>/P/m.xsl</Mapping><OutputAdapter>/P/csv.xea</OutputAdapter>"
				+ "<OutputDocument>/P/out.csv</OutputDocument></Pipeline>";
		IProject project = Dialogs.project(name, "in.csv", CSV, "csv.xea", XEA, "m.xsl", XSL, "a.xep", xep.replace("/P/", "/" + name + "/"));
		// With withOutput, the output slot names an existing file from the start, so tests that
		// only read the output need no run first.
		if (withOutput) {
			project.getFile("out.csv").create(new ByteArrayInputStream(RESULT.getBytes("UTF-8")), true, null);
		}
		return project;
	}

	/**
	 * Fetched once per test instance; every editor and view in these tests is opened on this page.
	 */
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@Test
	public void slotsFilledInTheEditorHoldAfterSaveAndReopen() throws Exception {
		IProject project = project("PipeNew", true);
		IFile pipeline = project.getFile("new.xep");
		// The bundle's pipeline template seeds new.xep, so the editor starts with empty slots.
		try (InputStream template = Platform.getBundle("de.lanritro.xe").getEntry("/data/templates/xepipeline.xep").openStream()) {
			pipeline.create(template, true, null);
		}
		// Slot order as in the pipeline XML: input document, input adapter, mapping, output
		// adapter, output document. csv.xea appears twice because one adapter fills both adapter
		// slots.
		String[] files = { "in.csv", "csv.xea", "m.xsl", "csv.xea", "out.csv" };
		behindGate(pipeline, editor -> {
			Label[] arrows = editor.getArrows();
			for (int i = 0; i < files.length; i++) {
				IFile file = project.getFile(files[i]);
				// A fresh answer is registered for each slot just before that slot's double-click.
				// It selects the slot's file and presses OK.
				Dialogs.answer(FileSelectionDialog.class, w -> true, dialog -> {
					dialog.getViewer().setSelection(new StructuredSelection(file), true);
					Dialogs.press(dialog, IDialogConstants.OK_ID);
				});
				// an empty slot asks for its file on a double-click
				arrows[i].notifyListeners(SWT.MouseDoubleClick, new Event());
			}
			// Filling the slots marks the editor dirty; saving here writes new.xep before the gate
			// closes the editor, so the second opening below sees the saved slots.
			assertTrue(editor.isDirty());
			editor.doSave(null);
		});
		behindGate(pipeline, editor -> {
			for (int i = 0; i < files.length; i++) {
				// Each element holds the workspace path of its file, and each label holds only the
				// file name.
				assertEquals("/PipeNew/" + files[i], editor.getElements()[i].getText());
				assertEquals(files[i], editor.getLabels()[i].getText());
			}
			IMenuManager menu = (IMenuManager) editor.getEditorSite().getActionBars().getMenuManager().find(PipelineActionBarContributor.PIPELINE_MENU_ID);
			for (String id : new String[] { RunXSLFlowAction.ID, RemoveAllAction.ID, GenerateJarAction.ID }) {
				assertNotNull(id, menu.find(id));
			}
		});
	}

	@Test
	public void openPipelineOpensThePipelineEditor() throws Exception {
		IFile pipeline = project("PipeOpen", false).getFile("a.xep");
		// With no other editors open, the pipeline editor is the first editor reference when the
		// licence wizard comes up.
		page.closeAllEditors(false);
		Dialogs.answer(FileSelectionDialog.class, w -> true, dialog -> {
			dialog.getViewer().setSelection(new StructuredSelection(pipeline), true);
			Dialogs.press(dialog, IDialogConstants.OK_ID);
		});
		Object[] opened = new Object[1];
		// The first answer picks a.xep in the file chooser; this one records the editor that Open
		// Pipeline opened and then cancels the wizard.
		Dialogs.answer(WizardDialog.class, Dialogs.LICENCE, wizard -> {
			opened[0] = page.getEditorReferences()[0].getEditor(false);
			wizard.close();
		});
		new OpenPipelineAction().run();
		assertTrue(String.valueOf(opened[0]), opened[0] instanceof PipelineEditor);
		// Cancelling the wizard must close the editor, so the page ends with no editor references.
		assertTrue(Dialogs.waitFor(() -> page.getEditorReferences().length == 0));
	}

	@Test
	public void runWritesTheOutputDocumentAndABrokenMappingTurnsRed() throws Exception {
		IProject project = project("PipeRun", false);
		IFile out = project.getFile("out.csv");
		behindGate(project.getFile("a.xep"), editor -> {
			IAction run = action(editor, RunXSLFlowAction.ID);
			run.run();
			// The run finishes asynchronously, so the test waits for the output arrow to turn
			// green before it reads out.csv.
			assertTrue(Dialogs.waitFor(() -> editor.getOutputDataArrow().getImage() == PipelineIcon.ARROW_GREEN_DOCUMENT.getImage()));
			assertEquals(RESULT, read(out));
			// The run also writes its result to tempTransformResult in the common temporary
			// folder, and the browser view is pointed at that file.
			File shown = new File(CommonActivator.TMP_FILE, "tempTransformResult");
			assertTrue(Dialogs.waitFor(() -> RESULT.equals(read(shown))));
			XEBrowserView view = (XEBrowserView) page.findView(XEBrowserView.ID);
			assertTrue(Dialogs.waitFor(() -> view.getBrowser().getUrl().endsWith("tempTransformResult")));

			set(project.getFile("m.xsl"), "<xsl:stylesheet");
			// The mapping was just overwritten with a truncated stylesheet. The error dialog's
			// labels are collected here before the dialog is closed.
			List<String> error = new ArrayList<String>();
			Dialogs.answer(MessageDialog.class, w -> true, dialog -> {
				error.addAll(Dialogs.labels(dialog));
				dialog.close();
			});
			run.run();
			// Both the error dialog and the red mapping arrow must appear before the assertions
			// run.
			assertTrue(Dialogs.waitFor(() -> !error.isEmpty()
					&& editor.getMappingArrow().getImage() == PipelineIcon.ARROW_RED_MAPPING.getImage()));
			assertTrue(error.toString(), error.stream().anyMatch(t -> t.startsWith(CommonMessages.TransformMappingAction_error_transformation_message_error)));
			// A failed run leaves the earlier result in out.csv untouched.
			assertEquals(RESULT, read(out));
		});
	}

	@Test
	public void aRunOfTheInputDocumentAloneShowsIt() throws Exception {
		// Only the input document slot is filled; the run then shows the raw CSV unchanged in the
		// temporary result file.
		IProject project = Dialogs.project("PipeShow", "in.csv", CSV, "a.xep", "<Pipeline><InputDocument>/PipeShow/in.csv</InputDocument>"
				+ "<InputAdapter/><Mapping/><OutputAdapter/><OutputDocument/></Pipeline>");
		File shown = new File(CommonActivator.TMP_FILE, "tempTransformResult");
		behindGate(project.getFile("a.xep"), editor -> {
			action(editor, RunXSLFlowAction.ID).run();
			assertTrue(Dialogs.waitFor(() -> CSV.equals(read(shown))));
		});
	}

	@Test
	public void aFolderDraggedOntoASlotIsNotTaken() throws Exception {
		IProject project = project("PipeDrop", false);
		IFolder folder = project.getFolder("f");
		folder.create(true, true, null);
		behindGate(project.getFile("a.xep"), editor -> {
			Navigator navigator = (Navigator) page.findView(Navigator.ID);
			// Selecting the folder and activating the navigator makes the folder the workbench
			// selection that the drop adapters see.
			navigator.getViewer().setSelection(new StructuredSelection(folder), true);
			page.activate(navigator);
			// The mapping slot refuses a copy drop while a folder is selected.
			assertFalse(dropAdapter(editor.getMappingArrow()).validateDrop(null, DND.DROP_COPY, null));
			// Even a forced drop of the folder selection leaves the input slot on its original
			// file.
			dropAdapter(editor.getInputDataArrow()).performDrop(navigator.getViewer().getSelection());
			assertEquals("/PipeDrop/in.csv", editor.getElements()[0].getText());
		});
	}

	@Test
	public void aPipelineThatIsNotXmlIsRefusedByTheEditor() throws Exception {
		// The content "<Pipeline>" is not well-formed XML, so init must throw PartInitException.
		IFile broken = Dialogs.project("PipeBroken", "a.xep", "<Pipeline>").getFile("a.xep");
		page.closeAllEditors(false);
		// the site of a text editor on the file
		IEditorSite site = IDE.openEditor(page, broken, "org.eclipse.ui.DefaultTextEditor").getEditorSite();
		try {
			new PipelineEditor().init(site, new FileEditorInput(broken));
			fail("the editor took the file");
		} catch (PartInitException refused) {
			// the workbench shows the refusal in place of the editor
		} finally {
			// Closes the text editor that only lent its site.
			page.closeAllEditors(false);
		}
	}

	@Test
	public void examplesAreWrittenAndOpenedAndRemoveAllClearsTheSlots() throws Exception {
		// The output example is generated from the existing out.csv, hence withOutput.
		IProject project = project("PipeGen", true);
		behindGate(project.getFile("a.xep"), editor -> {
			generate(editor.getInputAdapterArrow(), GenerateInputExampleAction.NAME);
			generate(editor.getOutputAdapterArrow(), GenerateOutputExampleAction.NAME);
			for (String example : new String[] { "input.xml", "output.xml" }) {
				IFile file = project.getFile(example);
				// In input.xml a row holds id and then name, and in output.xml only name, so the
				// same closing fragment matches both files.
				assertTrue(example, read(file).contains("<name>Bob</name></row></root>"));
				assertNotNull(example, page.findEditor(new FileEditorInput(file)));
			}

			// Generating opened each example in an editor (checked above), which took activation
			// away from the pipeline editor.
			page.activate(editor);
			// the Pipeline menu holds the run action that the editor enables
			IMenuManager menu = (IMenuManager) editor.getEditorSite().getActionBars().getMenuManager().find(PipelineActionBarContributor.PIPELINE_MENU_ID);
			IContributionItem run = menu.find(RunXSLFlowAction.ID);
			assertTrue(run.isEnabled());
			// Remove All asks for confirmation; this answer presses OK.
			Dialogs.answer(MessageDialog.class, w -> true, dialog -> Dialogs.press(dialog, IDialogConstants.OK_ID));
			action(editor, RemoveAllAction.ID).run();
			for (int i = 0; i < 5; i++) {
				assertEquals("", editor.getElements()[i].getText());
				assertEquals("", editor.getLabels()[i].getText());
			}
			assertTrue(editor.isDirty());
			// With every slot empty, the editor disables the run action.
			assertFalse(run.isEnabled());
		});
	}

	@Test
	public void theMappingOpensWithTheExamplesAsSourceAndTargetTrees() throws Exception {
		IProject project = project("PipeMap", true);
		behindGate(project.getFile("a.xep"), editor -> {
			Document[] trees = new Document[2];
			// the XSLT editor has a gate of its own; the editor is up behind it
			Dialogs.answer(WizardDialog.class, Dialogs.LICENCE, wizard -> {
				try {
					for (IEditorReference reference : page.getEditorReferences()) {
						if (reference.getEditor(false) instanceof XSLTEditorMultiPageExtended) {
							// The multi-page XSLT editor's active page is the graphical editor,
							// whose line viewer holds the source and target trees as inputs.
							XSLTEditor graphical = (XSLTEditor) ((XSLTEditorMultiPageExtended) reference.getEditor(false)).getActiveEditorPage();
							trees[0] = (Document) graphical.lineViewer.sourceViewer.getInput();
							trees[1] = (Document) graphical.lineViewer.targetViewer.getInput();
						}
					}
				} finally {
					wizard.close();
				}
			});
			// A double-click on the filled mapping slot opens m.xsl in the XSLT editor, which
			// raises that editor's own licence wizard.
			editor.getMappingArrow().notifyListeners(SWT.MouseDoubleClick, new Event());
			// trees[1] is set last in the answer, so once it is non-null both inputs have been
			// read; the roots may still be filling in, hence the wait.
			assertTrue(Dialogs.waitFor(() -> trees[1] != null && trees[0].getRoot() != null && trees[1].getRoot() != null));
			assertEquals("[id, name]", names(trees[0]));
			assertEquals("[name]", names(trees[1]));
			// The example documents are written as hidden temporary files named after the mapping
			// m.xsl.
			assertTrue(project.getFile(".tmpInput_m.xml").exists());
			assertTrue(project.getFile(".tmpOutput_m.xml").exists());
		});
	}

	/**
	 * Opens the pipeline in its editor and runs the job on it while the licence wizard of the
	 * editor's gate is up; then cancels the wizard and sees the gate close the editor.
	 */
	private void behindGate(IFile pipeline, Consumer<PipelineEditor> job) throws Exception {
		// Closing all editors first makes the pipeline editor the first reference inside the
		// answer. The navigator and browser views are shown because the jobs use them.
		page.closeAllEditors(false);
		page.showView(Navigator.ID);
		page.showView(XEBrowserView.ID);
		IViewPart spare = page.showView(IPageLayout.ID_PROBLEM_VIEW);
		PipelineEditor[] editor = new PipelineEditor[1];
		// Any failure of the job is caught so that the wizard is still closed; it is rethrown
		// after the editor has closed.
		Throwable[] failure = new Throwable[1];
		Dialogs.answer(WizardDialog.class, Dialogs.LICENCE, wizard -> {
			try {
				editor[0] = (PipelineEditor) page.getEditorReferences()[0].getEditor(false);
				page.activate(editor[0]);
				// the editor's licence listener ends at the first part that closes, so the parts
				// the job opens meet no second gate of this editor
				page.hideView(spare);
				job.accept(editor[0]);
			} catch (Throwable t) {
				failure[0] = t;
			}
			wizard.close();
		});
		// Opening the editor brings up the licence wizard, and the answer above runs while it is
		// showing.
		IDE.openEditor(page, pipeline, PipelineEditor.ID);
		boolean closed = Dialogs.waitFor(() -> page.findEditor(new FileEditorInput(pipeline)) == null);
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
		// A null editor means the answer never ran, that is, no licence wizard appeared.
		assertNotNull("the licence wizard came up", editor[0]);
		assertTrue("the gate closed the editor", closed);
	}

	private static IAction action(PipelineEditor editor, String id) {
		// The actions belong to the editor's action bar contributor and are looked up by their
		// ids.
		return ((PipelineActionBarContributor) editor.getEditorSite().getActionBarContributor()).getAction(id);
	}

	private static ViewerDropAdapter dropAdapter(Label arrow) {
		// The label's DropTarget is stored under DROP_TARGET_KEY; its first drop listener is taken
		// as the slot's viewer drop adapter.
		return (ViewerDropAdapter) ((DropTarget) arrow.getData(DND.DROP_TARGET_KEY)).getDropListeners()[0];
	}

	/** Selects the adapter's slot and picks the item of its Generate Structure menu. */
	private static void generate(Label arrow, String item) {
		// MouseUp selects the slot. The Show event then lets the menu fill its items before they
		// are searched.
		arrow.notifyListeners(SWT.MouseUp, new Event());
		arrow.getMenu().notifyListeners(SWT.Show, new Event());
		MenuItem structure = find(arrow.getMenu().getItems(), CommonMessages.PipelineEditor_generateStructure);
		MenuItem generate = find(structure.getMenu().getItems(), item);
		assertTrue(generate.isEnabled());
		// Pressing OK accepts the name the save dialog proposes for the example file.
		Dialogs.answer(SaveAsDialog.class, w -> true, dialog -> Dialogs.press(dialog, IDialogConstants.OK_ID));
		generate.notifyListeners(SWT.Selection, new Event());
	}

	private static MenuItem find(MenuItem[] items, String text) {
		for (MenuItem item : items) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		// A missing item fails the test with the text that was sought.
		throw new AssertionError(text);
	}

	/** The names of the elements below the tree's root and its first child. */
	private static String names(Document tree) {
		assertEquals("root", tree.getRoot().getName());
		// Only the first row is inspected; for the CSV source this yields "[id, name]".
		Document.Node row = tree.getRoot().getChildren().iterator().next();
		assertEquals("row", row.getName());
		List<String> names = new ArrayList<String>();
		row.getChildren().forEach(n -> names.add(n.getName()));
		return names.toString();
	}

	static String read(IFile file) {
		// A missing file reads as the empty string, so waitFor conditions simply stay false until
		// the file appears.
		return file.exists() ? read(file.getLocation().toFile()) : "";
	}

	static String read(File file) {
		try {
			// Checked exceptions are turned into AssertionError so that this can be called inside
			// lambdas.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void set(IFile file, String content) {
		try {
			// force is true and keepHistory is false.
			file.setContents(new ByteArrayInputStream(content.getBytes("UTF-8")), true, false, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
