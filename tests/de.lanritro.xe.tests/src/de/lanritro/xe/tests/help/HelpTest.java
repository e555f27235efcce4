/*
 * Checks the help of the DB reader form: setUp opens an .xea file in the form editor and keeps the
 * window shell and the form. One test presses the form's help tool item, waits for a browser
 * outside the workbench window whose decoded URL holds PAGE, and then reads both that URL and the
 * topic served by the local help web app. The other test fires SWT.Help on the form's parent and
 * reads the context that the help view resolves there. tearDown closes the help browser's shell
 * when one was found, then the editors and the project.
 */
package de.lanritro.xe.tests.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.help.IContext;
import org.eclipse.help.internal.server.WebappManager;
import org.eclipse.help.ui.internal.views.ContextHelpPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.adapter.db.msg.Messages;

/**
 * The help of the DB reader form: its help button opens its page; F1 shows its context help.
 */
@SuppressWarnings("restriction")
public class HelpTest {

	private static final String PAGE = "/de.lanritro.xe.help/dbreader-adapter-editor.html";

	private final Display display = Display.getCurrent();
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	private IProject project;
	private Shell window;
	private ScrolledForm form;
	/**
	 * Set only by the help button test once the help browser is found; tearDown closes its shell.
	 */
	private Browser help;

	@Before
	public void setUp() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("helpTest");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("db.xea");
		String xea = "<Adapter class=\"de.lanritro.xe.adapter.db.DBReaderAdapter\"><Connection><JdbcUrl>jdbc:derby:memory:x</JdbcUrl>"
				+ "<DriverClass>org.apache.derby.jdbc.EmbeddedDriver</DriverClass></Connection><Limit>0</Limit></Adapter>";
		file.create(new ByteArrayInputStream(xea.getBytes("UTF-8")), true, null);
		IDE.openEditor(page, file, true);
		window = page.getWorkbenchWindow().getShell();
		// The form is recognised by its title text.
		form = (ScrolledForm) find(window, c -> c instanceof ScrolledForm
				&& Messages.DatabaseReadEditor_db_read_adapter.equals(((ScrolledForm) c).getText()));
	}

	@After
	public void tearDown() throws Exception {
		if (help != null) {
			help.getShell().close();
		}
		page.closeAllEditors(false);
		project.delete(true, null);
	}

	@Test
	public void helpButtonOpensThePageOfTheForm() throws Exception {
		// The help tool item is the one whose tool tip is CommonMessages.HelpAction_help, in
		// whichever toolbar of the form holds it.
		item((ToolBar) find(form, c -> c instanceof ToolBar && item((ToolBar) c) != null)).notifyListeners(SWT.Selection, new Event());
		assertTrue(waitFor(() -> {
			for (Shell shell : display.getShells()) {
				// The workbench window is skipped, so a browser inside it is not taken for the
				// help window.
				Control browser = shell == window ? null : find(shell, c -> c instanceof Browser);
				// The URL is decoded first, so a percent-encoded topic path still matches PAGE.
				if (browser != null && URLDecoder.decode(((Browser) browser).getUrl(), StandardCharsets.UTF_8).contains(PAGE)) {
					help = (Browser) browser;
				}
			}
			return help != null;
		}));
		// The browser URL loads a frameset; the topic itself is fetched from /help/topic plus PAGE
		// at the host and port WebappManager reports.
		assertTrue(read(new URL(help.getUrl())).contains("<frameset"));
		String served = read(new URL("http://" + WebappManager.getHost() + ":" + WebappManager.getPort() + "/help/topic" + PAGE));
		assertTrue(served, served.contains("<h1>DB Reader Adapter Editor</h1>"));
	}

	@Test
	public void f1ShowsTheContextHelpOfTheForm() throws Exception {
		// F1 reaches the form's parent, which holds the help listener
		Composite parent = form.getParent();
		// Checked before firing, so a missing listener fails here and not as a timeout in the
		// wait.
		assertTrue(parent.getListeners(SWT.Help).length > 0);
		parent.notifyListeners(SWT.Help, new Event());
		assertTrue(waitFor(() -> page.findView("org.eclipse.help.ui.HelpView") != null));
		IContext context = ContextHelpPart.findHelpContext(parent);
		assertEquals("Sets the database connection and the query of the DB reader adapter and previews its result.", context.getText());
		// The first related topic must point at the same page that the help button opens.
		assertEquals(PAGE, context.getRelatedTopics()[0].getHref());
	}

	private static ToolItem item(ToolBar bar) {
		for (ToolItem item : bar.getItems()) {
			if (CommonMessages.HelpAction_help.equals(item.getToolTipText())) {
				return item;
			}
		}
		return null;
	}

	private static String read(URL url) throws Exception {
		// The stream is closed by try-with-resources, and the whole body is decoded as UTF-8.
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private boolean waitFor(BooleanSupplier condition) {
		// Polls the condition for up to 20 seconds while dispatching UI events; when no event is
		// pending, a 20 ms no-op timer makes sleep wake up so the condition is checked again even
		// if nothing else happens. The final check decides the result, so a condition that turns
		// true at the deadline still passes.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	private static Control find(Composite parent, Predicate<Control> match) {
		return de.lanritro.xe.tests.xe.Ui.find(parent, Control.class, match);
	}
}
