/*
 * Drives the database reader form against an embedded Derby database that setUp creates in a fresh
 * temporary directory, with a three-row person table and a new workspace project. Two tests write
 * an .xea adapter file into the project and open it in the form editor; the third goes through the
 * new adapter wizard. Controls are looked up by searching the workbench window for the form each
 * time they are needed. Dialogs raised by the form are caught by a display timer that records
 * their title and text and closes them, so a test waits on the recorded list and never blocks in a
 * modal loop. tearDown closes all editors without saving and deletes the project.
 */
package de.lanritro.xe.tests.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.common.CommonActivator;
import de.lanritro.xe.adapter.db.ConnectionInfo;
import de.lanritro.xe.adapter.db.msg.Messages;
import de.lanritro.xe.views.XEBrowserView;
import de.lanritro.xe.wizards.createWizard.AdapterCreateWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The DB reader form on an embedded Derby database: connection test, table and column list,
 * previews in the result view, and the new adapter wizard.
 */
public class DbAdapterTest {

	private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	/**
	 * Display.getCurrent is null off the UI thread, so these fields need the test to be
	 * constructed on the workbench's UI thread; page is the active page at that moment.
	 */
	private final Display display = Display.getCurrent();
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	private IProject project;
	private File dir;
	private String url;
	/**
	 * The list that the current dialog poller writes to; replacing or nulling it stops any earlier
	 * poller, which compares this field with its own list on every round.
	 */
	private List<String> dialogs;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("xe-db").toFile();
		// Set before the first connection so Derby writes its log into the temporary directory
		// rather than the working directory.
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		// Kept without create=true so the form later opens the existing database, while the form's
		// own connections cannot create one; for a directory /tmp/xe-db1 this gives
		// jdbc:derby:/tmp/xe-db1/db.
		url = "jdbc:derby:" + new File(dir, "db").getPath();
		ConnectionInfo info = new ConnectionInfo();
		info.setJdbcUrl(url + ";create=true");
		info.setDriverClass(DRIVER);
		Connection c = info.makeConnection();
		try {
			c.createStatement().execute("create table person(id int, name varchar(20), born date)");
			// Row 2 has a null name and row 3 a null date, so both previews are fed null values.
			c.createStatement().execute("insert into person values (1, 'Ann', '1990-05-17'), (2, null, '2001-12-24'), (3, 'Bob', null)");
		} finally {
			// Closed in finally so a failing statement still releases the setup connection.
			c.close();
		}
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("dbAdapterTest");
		// IProject.create fails when the project already exists, so the delete in tearDown is what
		// lets the next test create it again.
		project.create(null);
		project.open(null);
	}

	@After
	public void tearDown() throws Exception {
		// Ends the poller of answerDialogs at its next round, since it only reschedules while this
		// field still holds its own list.
		dialogs = null;
		// false closes the editors without saving, so changes made in the form do not bring up a
		// save prompt.
		page.closeAllEditors(false);
		project.delete(true, null);
	}

	@Test
	public void connectionTestFillsTablesAndPreviewsShowInResultView() throws Exception {
		openForm(url, DRIVER);
		// The poller is started before the connection test is triggered, so the result dialog is
		// caught as soon as it opens.
		List<String> dialogs = answerDialogs();
		activateTestConnection();
		// Each recorded entry is the dialog title, followed by ": " and the message when the
		// dialog has a non-empty label.
		assertTrue(waitFor(() -> dialogs.size() == 1));
		assertTrue(dialogs.get(0), dialogs.get(0).startsWith(Messages.DatabaseReadEditor_test_successful));

		Combo tables = (Combo) find(c -> c instanceof Combo);
		// Derby stores an unquoted table name in upper case under the default APP schema, hence
		// APP.PERSON.
		assertEquals("APP.PERSON", tables.getText());
		// The column table is picked by its item count, three for ID, NAME and BORN.
		Table columns = (Table) find(c -> c instanceof Table && ((Table) c).getItemCount() == 3);
		assertNotNull(columns);

		// Notifying Selection runs the tool item's listeners directly, as a click does.
		toolItem(Messages.DatabaseSectionFactory_xml_preview).notifyListeners(SWT.Selection, new Event());
		String xml = shownInResultView("dbAdapterTmp.xml");
		// The generated query lists the columns in alphabetical order, BORN, ID, NAME.
		assertTrue(xml, xml.contains("Query used : select BORN, ID, NAME from APP.PERSON"));
		assertTrue(xml, xml.contains("<NAME>Bob</NAME>"));

		toolItem(Messages.DatabaseSectionFactory_table_preview).notifyListeners(SWT.Selection, new Event());
		String html = shownInResultView("dbAdapterTmp.html");
		assertTrue(html, html.contains("<th>BORN</th>") && html.contains("<td>Ann</td>"));
	}

	@Test
	public void wrongDriverAndWrongDatabaseAreReported() throws Exception {
		// A driver class that cannot be loaded.
		openForm(url, "org.example.NoDriver");
		List<String> dialogs = answerDialogs();
		activateTestConnection();
		assertTrue(waitFor(() -> dialogs.size() == 1));
		assertTrue(dialogs.get(0), dialogs.get(0).contains("driver class not found: org.example.NoDriver"));

		((Text) find(c -> "de.lanritro.xe.adapter.db.driverClassText".equals(c.getData("org.eclipse.swtbot.widget.key")))).setText(DRIVER);
		((Text) find(c -> "de.lanritro.xe.adapter.db.databaseURLText".equals(c.getData("org.eclipse.swtbot.widget.key")))).setText(url + "-missing");
		// The second attempt has a loadable driver but a database name that does not exist, and
		// the URL has no create=true; the dialog list keeps growing, so the second entry holds
		// this result.
		activateTestConnection();
		assertTrue(waitFor(() -> dialogs.size() == 2));
		assertTrue(dialogs.get(1), dialogs.get(1).contains("-missing' not found"));
	}

	@Test
	public void newAdapterWizardOpensTheDbForm() throws Exception {
		AdapterCreateWizard wizard = new AdapterCreateWizard();
		// Selecting the project makes the wizard create its file inside it.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
		// With blocking off, open returns at once, so the test can go on driving the dialog on the
		// same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Combo adapters = (Combo) find(dialog.getShell(), c -> c instanceof Combo);
		assertTrue(adapters.indexOf("CSV Adapter") >= 0);
		adapters.select(adapters.indexOf("DB Reader Adapter"));
		// Combo.select sends no event, so Selection is fired by hand for the wizard to see the
		// choice.
		adapters.notifyListeners(SWT.Selection, new Event());
		dialog.showPage(wizard.getPage("adapterCreateWizardPage2"));
		assertTrue(wizard.performFinish());
		dialog.close();

		// The wizard names the first adapter file Adapter_1.xea, as this lookup expects.
		IFile file = project.getFile("Adapter_1.xea");
		assertTrue(new String(file.getContents().readAllBytes(), "UTF-8").contains("de.lanritro.xe.adapter.db.DBReaderAdapter"));
		// After Finish the new file must be open in the DB form, searched for in the whole window.
		assertNotNull(find(page.getWorkbenchWindow().getShell(), DbAdapterTest::isDbForm));
	}

	private void openForm(String jdbcUrl, String driver) throws Exception {
		String xea = "<Adapter class=\"de.lanritro.xe.adapter.db.DBReaderAdapter\"><Connection><JdbcUrl>" + jdbcUrl
				+ "</JdbcUrl><DriverClass>" + driver + "</DriverClass></Connection><Limit>0</Limit></Adapter>";
		IFile file = project.getFile("db.xea");
		file.create(new ByteArrayInputStream(xea.getBytes("UTF-8")), true, null);
		IDE.openEditor(page, file, true);
	}

	private void activateTestConnection() {
		Event enter = new Event();
		// An Enter key press activates a hyperlink the same way a mouse click does.
		enter.character = '\r';
		find(c -> c instanceof ImageHyperlink && Messages.DatabaseReadEditor_test_connection.equals(((ImageHyperlink) c).getText()))
				.notifyListeners(SWT.KeyDown, enter);
	}

	/** Closes every message dialog that opens during the test and collects its title and message. */
	private List<String> answerDialogs() {
		// seen is returned and also stored in dialogs; the poller keeps going only while dialogs
		// still refers to it.
		List<String> seen = dialogs = new ArrayList<String>();
		// The poll runs every 100 ms until this 20 second deadline, at most about 200 rounds.
		long end = System.currentTimeMillis() + 20000;
		// A one-element array lets the lambda reschedule itself, as a lambda cannot refer to the
		// variable it is being assigned to.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// A JFace window stores itself as its shell's data, which is how a MessageDialog
				// shell is recognised.
				if (dialogs == seen && shell.getData() instanceof MessageDialog && !shell.isDisposed()) {
					Control message = find(shell, c -> c instanceof Label && ((Label) c).getText().length() > 0);
					seen.add(shell.getText() + (message == null ? "" : ": " + ((Label) message).getText()));
					shell.close();
				}
			}
			if (dialogs == seen && System.currentTimeMillis() < end) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		return seen;
	}

	private ToolItem toolItem(String toolTip) {
		ToolBar bar = (ToolBar) find(c -> c instanceof ToolBar && itemWithToolTip((ToolBar) c, toolTip) != null);
		return itemWithToolTip(bar, toolTip);
	}

	/**
	 * Exact, case-sensitive tool tip match; null when no item of the bar has the text.
	 */
	private static ToolItem itemWithToolTip(ToolBar bar, String toolTip) {
		for (ToolItem item : bar.getItems()) {
			if (toolTip.equals(item.getToolTipText())) {
				return item;
			}
		}
		return null;
	}

	/** Waits until the result view shows the file and returns its content. */
	private String shownInResultView(String name) throws Exception {
		assertTrue(waitFor(() -> {
			XEBrowserView view = (XEBrowserView) page.findView(XEBrowserView.ID);
			return view != null && view.getBrowser().getUrl().endsWith(name);
		}));
		// The content is read from the file under CommonActivator.TMP_FILE in UTF-8, not from the
		// browser.
		return new String(Files.readAllBytes(new File(CommonActivator.TMP_FILE, name).toPath()), "UTF-8");
	}

	/** Finds a control in the DB form. */
	private Control find(Predicate<Control> match) {
		// The form is looked up again on every call, so the search always runs in the form that is
		// currently open.
		return find((Composite) find(page.getWorkbenchWindow().getShell(), DbAdapterTest::isDbForm), match);
	}

	private static boolean isDbForm(Control c) {
		return c instanceof ScrolledForm && Messages.DatabaseReadEditor_db_read_adapter.equals(((ScrolledForm) c).getText());
	}

	private static Control find(Composite parent, Predicate<Control> match) {
		return de.lanritro.xe.tests.xe.Ui.find(parent, Control.class, match);
	}

	private boolean waitFor(BooleanSupplier condition) {
		return de.lanritro.xe.tests.xe.Ui.waitFor(condition);
	}
}
