/*
 * Drives AdapterEditor through its SWT widgets inside the running workbench. Each test gets a new
 * workspace project holding csv.xea with the XEA content, opens the file with IDE.openEditor,
 * changes fields with setText or synthetic events, saves, and reads the saved XML back through
 * inFile. Widgets are found by walking the window's control tree with find, and formTable picks
 * the three-column table whose first column is "Parameter". Saving and dialogs run through the
 * event loop, so spinUntil pumps the display until a condition holds. tearDown closes editors
 * without saving and deletes the project so the next setUp can create it again.
 */
package de.lanritro.xe.tests.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.xe.adapter.ui.AdapterEditor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The .xea editor with the CSV adapter form: edit the delimiter, save, reopen; an empty
 * mandatory value is reported and not saved; reset and comments under a filter.
 */
public class AdapterEditorTest {

	/**
	 * Seven parameters with DELIMITER first, which firstValueField relies on; the QUOTE value is
	 * an escaped double quote.
	 */
	private static final String XEA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Adapter class=\"de.lanritro.xe.adapter.csv.CSVAdapter\">"
			+ "<Parameter name=\"DELIMITER\" value=\";\"/><Parameter name=\"QUOTE\" value=\"&quot;\"/>"
			+ "<Parameter name=\"ROOT_NAME\" value=\"root\"/><Parameter name=\"ROW_NAME\" value=\"row\"/>"
			+ "<Parameter name=\"COLUMN_NAMES_IN_FIRST_ROW\" value=\"true\"/><Parameter name=\"EXCEL\" value=\"false\"/>"
			+ "<Parameter name=\"InCharSet\" value=\"UTF-8\"/></Adapter>";

	private IProject project;
	private IFile file;
	private IWorkbenchPage page;
	/**
	 * The tests run on the UI thread, so getCurrent returns the workbench display here; on any
	 * other thread it would be null.
	 */
	private final Display display = Display.getCurrent();

	@Before
	public void setUp() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("adapterEditorTest");
		// Creating a project that already exists fails, which is why tearDown deletes it after
		// every test.
		project.create(null);
		project.open(null);
		file = project.getFile("csv.xea");
		file.create(new ByteArrayInputStream(XEA.getBytes("UTF-8")), true, null);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@After
	public void tearDown() throws Exception {
		page.closeAllEditors(false);
		project.delete(true, null);
	}

	@Test
	public void editDelimiterSaveAndReopen() throws Exception {
		// The cast relies on .xea files opening in AdapterEditor.
		final AdapterEditor editor = (AdapterEditor) IDE.openEditor(page, file, true);
		Text delimiter = firstValueField();
		assertEquals(";", delimiter.getText());

		delimiter.setText("|");
		assertTrue(editor.isDirty());
		editor.doSave(null);
		// The dirty flag may clear only after the save has gone through the event loop, so the
		// test waits for it before reading the file.
		spinUntil(() -> !editor.isDirty());
		assertEquals("|", inFile("DELIMITER", "value"));

		// The editor is closed without saving and reopened, so the value shown next can only come
		// from the saved file.
		page.closeEditor(editor, false);
		IDE.openEditor(page, file, true);
		assertEquals("|", firstValueField().getText());
	}

	@Test
	public void emptyDelimiterIsReportedNotSaved() throws Exception {
		final AdapterEditor editor = (AdapterEditor) IDE.openEditor(page, file, true);
		firstValueField().setText("");
		final String[] reported = new String[1];
		// The poller runs every 200 ms until it finds a shell whose data is a MessageDialog,
		// records the shell's title and closes it, and otherwise schedules itself again. It is
		// started before doSave because a modal dialog would block doSave, and the timer fires
		// inside that dialog's own event loop.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						reported[0] = shell.getText();
						// closing the shell answers the question with "no"
						shell.close();
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
		editor.doSave(null);
		// A fixed one-second wait is used because the expected outcome is that nothing changes,
		// which no condition could signal.
		final long later = System.currentTimeMillis() + 1000;
		spinUntil(() -> System.currentTimeMillis() > later);

		assertNotNull(reported[0]);
		assertTrue(editor.isDirty());
		// The file still holds the original ";", so the rejected value was not written.
		assertEquals(";", inFile("DELIMITER", "value"));
	}

	/** The filter "row" leaves ROW_NAME (a text) and COLUMN_NAMES_IN_FIRST_ROW (a check box). */
	@Test
	public void filteredRowsResetAndKeepComments() throws Exception {
		final AdapterEditor editor = (AdapterEditor) IDE.openEditor(page, file, true);
		// The filter field is taken to be the first visible Text under the table's parent.
		Table table = formTable();
		((Text) find(table.getParent(), c -> c instanceof Text)).setText("row");
		// find returns only visible controls, so the Reset button must be showing.
		Control reset = find(table.getParent(), c -> c instanceof Button && "Reset".equals(((Button) c).getText()));
		// value and comment field of each row
		Control[] fields = table.getChildren();
		// The children are taken as value then comment for each filtered row, so index 3 is the
		// comment of COLUMN_NAMES_IN_FIRST_ROW, the second row, and index 0 is the value of
		// ROW_NAME.
		Text headerComment = (Text) fields[3];
		// Focus in a row's field selects that row, here row 1 of the filtered table; Reset then
		// acts on the selected row.
		headerComment.notifyListeners(SWT.FocusIn, new Event());
		assertEquals(1, table.getSelectionIndex());
		reset.notifyListeners(SWT.Selection, new Event());
		headerComment.setText("header line");

		Text rowName = (Text) fields[0];
		rowName.setText("line");
		rowName.notifyListeners(SWT.FocusIn, new Event());
		reset.notifyListeners(SWT.Selection, new Event());
		// Reset gives back "row", the same value the file holds.
		assertEquals("row", rowName.getText());

		editor.doSave(null);
		spinUntil(() -> !editor.isDirty());
		// Reset turned the check box from the file's "true" to "false", and the comment typed
		// after the reset is saved with it.
		assertEquals("false", inFile("COLUMN_NAMES_IN_FIRST_ROW", "value"));
		assertEquals("header line", inFile("COLUMN_NAMES_IN_FIRST_ROW", "user_comment"));
	}

	/** The DELIMITER row comes first, and its value field is the form table's first Text. */
	private Text firstValueField() {
		return (Text) find(formTable(), c -> c instanceof Text);
	}

	private Table formTable() {
		Table table = (Table) find(page.getWorkbenchWindow().getShell(),
				c -> c instanceof Table && ((Table) c).getColumnCount() == 3
						&& "Parameter".equals(((Table) c).getColumn(0).getText()));
		assertNotNull(table);
		return table;
	}

	/**
	 * Searches depth first and returns the first visible control that matches, or null; the
	 * children of an invisible match are still searched.
	 */
	private static Control find(Composite parent, Predicate<Control> match) {
		for (Control child : parent.getChildren()) {
			if (match.test(child) && child.isVisible()) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the saved file from disk with a forced read, and returns the given attribute of the
	 * first Parameter with that name, or null if there is none.
	 */
	private String inFile(String name, String attribute) throws Exception {
		InputStream is = file.getContents(true);
		try {
			Element root = new SAXReader().read(is).getRootElement();
			for (Element parameter : root.elements("Parameter")) {
				if (name.equals(parameter.attributeValue("name"))) {
					return parameter.attributeValue(attribute);
				}
			}
			return null;
		} finally {
			is.close();
		}
	}

	private void spinUntil(BooleanSupplier condition) {
		// The wait gives up after ten seconds, and the final assertion then fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// The 50 ms timer wakes display.sleep, so the condition is checked again even when no
			// other events arrive.
			display.timerExec(50, () -> { });
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
