/*
 * Checks the tutorial cheat sheet and the three example projects it imports. deleteExamples runs
 * before and after each test, so every test starts without the example projects. The first test
 * opens the cheat sheet, activates its start link and then its perform link by sending Enter, and
 * checks one file of each example; then it closes one project and deletes a file in another before
 * importing again. The second test imports directly and runs the examples: the XSL through
 * TransformMappingAction's private transformLocally by reflection, and the two pipelines through
 * run, which follows the component paths in each .xep file.
 */
package de.lanritro.xe.tests.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.cheatsheets.Messages;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.actions.ImportWizardForCheatSheetAction;
import de.lanritro.xe.actions.OpenCheatSheetActionEx;
import de.lanritro.xe.actions.TransformMappingAction;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.adapter.InputAdapter;
import de.lanritro.xe.adapter.OutputAdapter;
import de.lanritro.xe.pipeline.actions.RunXSLPipeline;
import de.lanritro.xslteditor.core.editors.StringEditorInput;
import de.lanritro.xslteditor.core.model.xslt.Doc;

/**
 * The tutorial cheat sheet: its step imports the three examples, each as its own project, and
 * only opens them when run again; the imported examples run.
 */
@SuppressWarnings("restriction")
public class TutorialTest {

	/**
	 * Index 0 holds the XSL mapping example; 1 and 2 hold pipeline examples, as the tests use
	 * them.
	 */
	private static final String[] EXAMPLES = { "01_MappingXMLToHTML", "02_ConvertingCSVToXML", "03_MappingCSVToCSV" };

	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	@Before
	@After
	public void deleteExamples() throws Exception {
		for (String name : EXAMPLES) {
			root.getProject(name).delete(true, null);
		}
	}

	@Test
	public void cheatSheetStepImportsTheExamplesOnce() throws Exception {
		new OpenCheatSheetActionEx().run();
		CheatSheetView view = (CheatSheetView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("org.eclipse.ui.cheatsheets.views.CheatSheetView");
		assertEquals(OpenCheatSheetActionEx.ID, view.getCheatSheetID());
		assertNotNull(view.getCheatSheetViewer().getCheatSheet());
		Composite sheet = (Composite) view.getCheatSheetViewer().getControl();
		// Start comes first: find accepts only visible links, so the perform link has to be shown
		// by then.
		click(sheet, Messages.START_CHEATSHEET_TOOLTIP);
		click(sheet, Messages.PERFORM_TASK_TOOLTIP);
		assertTrue(root.getProject(EXAMPLES[0]).getFile("books2html.xsl").exists());
		assertTrue(root.getProject(EXAMPLES[1]).getFile("customers.xep").exists());
		assertTrue(root.getProject(EXAMPLES[2]).getFile("orders.xep").exists());

		// run again: a closed example is opened, a changed one is left as it is
		root.getProject(EXAMPLES[0]).close(null);
		// customers.csv is deleted to mark this project as changed; the second import must not
		// restore it.
		IFile csv = root.getProject(EXAMPLES[1]).getFile("customers.csv");
		csv.delete(true, null);
		// Imports again without the cheat sheet.
		new ImportWizardForCheatSheetAction().run();
		assertTrue(root.getProject(EXAMPLES[0]).isOpen());
		assertFalse(csv.exists());
	}

	@Test
	public void importedExamplesRun() throws Exception {
		new ImportWizardForCheatSheetAction().run();

		IFile xsl = root.getProject(EXAMPLES[0]).getFile("books2html.xsl");
		StringEditorInput input = new StringEditorInput(xsl.getContents(), xsl);
		String source = new Doc(input.getContent(), xsl.getLocationURI().toURL()).getSource();
		// transformLocally is private, so it is looked up by its exact parameter types and made
		// accessible.
		Method transform = TransformMappingAction.class.getDeclaredMethod("transformLocally", StringEditorInput.class, String.class,
				String.class, String.class, XsltTransformerFactory.class);
		transform.setAccessible(true);
		// Called with the input, its source, null, the content again and the Xalan factory; the
		// returned file is the written result.
		File html = (File) transform.invoke(new TransformMappingAction(), input, source, null, input.getContent(), XsltTransformerFactory.XALAN);
		assertTrue(html.getName(), html.getName().endsWith(".html"));
		assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").contains("<td>The Trial</td>"));

		String xml = run(root.getProject(EXAMPLES[1]).getFile("customers.xep"));
		assertTrue(xml, xml.contains("<customers><customer><NAME>Anna Berg</NAME><CITY>Hamburg</CITY></customer>"));
		// Compared exactly, so the output must use \n line ends and end with one.
		assertEquals("ID,ITEM\n1,Paper\n3,Ink\n", run(root.getProject(EXAMPLES[2]).getFile("orders.xep")));
	}

	/** Runs the pipeline's input adapter, mapping and output adapter as Run Pipeline does. */
	private String run(IFile pipeline) throws Exception {
		// Each component element of the pipeline holds a workspace path, resolved by file.
		Element pipe = new SAXReader().read(pipeline.getContents()).getRootElement();
		RunXSLPipeline runner = new RunXSLPipeline(XsltTransformerFactory.XALAN);
		InputStream data = runner.executeInputAdapter(file(pipe, "InputDocument").getContents(),
				(InputAdapter) new AdapterFactoryEclipse().makeAdapter(new SAXReader().read(file(pipe, "InputAdapter").getContents())));
		// Mapping and OutputAdapter stages are optional: an empty element text skips that stage
		// and the stream passes on unchanged.
		if (!pipe.elementText("Mapping").isEmpty()) {
			data = runner.executeMapping(data, file(pipe, "Mapping").getContents());
		}
		if (!pipe.elementText("OutputAdapter").isEmpty()) {
			data = runner.executeOutputAdapter(data,
					(OutputAdapter) new AdapterFactoryEclipse().makeAdapter(new SAXReader().read(file(pipe, "OutputAdapter").getContents())));
		}
		return new String(data.readAllBytes(), "UTF-8");
	}

	private IFile file(Element pipe, String component) {
		// The path is taken relative to the workspace root, so it starts with the project name.
		return root.getFile(new Path(pipe.elementText(component)));
	}

	/** Activates the cheat sheet's link with the tool tip, as a click does. */
	private static void click(Composite parent, String toolTip) {
		ImageHyperlink link = find(parent, toolTip);
		assertNotNull(toolTip, link);
		Event enter = new Event();
		enter.character = '\r';
		link.notifyListeners(SWT.KeyDown, enter);
		// readAndDispatch returns false once no event is pending, so the loop drains the queue and
		// the sheet's response is done before the next lookup.
		while (link.getDisplay().readAndDispatch()) {
			// the sheet scrolls to the next step
		}
	}

	/**
	 * Depth-first search returning the first visible ImageHyperlink whose tool tip matches
	 * exactly, or null; isVisible also needs visible ancestors, so links of hidden steps are
	 * skipped.
	 */
	private static ImageHyperlink find(Composite parent, String toolTip) {
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			if (child instanceof ImageHyperlink && child.isVisible() && toolTip.equals(child.getToolTipText())) {
				return (ImageHyperlink) child;
			}
			if (child instanceof Composite) {
				ImageHyperlink found = find((Composite) child, toolTip);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
