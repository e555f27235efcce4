/*
 * Tests that apply the standalone application's window and action-bar advisors to a second
 * workbench window opened on the workspace root. Its configurer is obtained from WorkbenchWindow's
 * non-public getWindowConfigurer by reflection. Each test starts with a fresh project, and
 * tearDown stops the Ui answers, closes the window and deletes the project. Dialog answers are
 * registered with Ui.answer before the action that shows the dialog, and Ui.ShutdownVeto counts
 * workbench shutdown requests. The menu and cool bar are built by fillBars into the test's own
 * managers rather than the window's.
 */
package de.lanritro.xe.tests.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.internal.provisional.action.IToolBarContributionItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.p2.update.UpdateAction;
import de.lanritro.xe.license.wizard.LicenseWizard;
import de.lanritro.xe.standalone.ApplicationActionBarAdvisor;
import de.lanritro.xe.standalone.ApplicationWorkbenchWindowAdvisor;
import de.lanritro.xe.standalone.actions.DropDownContributionItem;

/**
 * Jobs 1 and 4: the standalone window's advisors, applied to a second IDE window: the licence gate
 * after the window opens, the title that follows the active editor, File &gt; New and the New
 * drop-down, Help &gt; About and Help &gt; Update.
 */
@SuppressWarnings("restriction")
public class StandaloneWindowTest {

	private final IWorkbench workbench = PlatformUI.getWorkbench();
	private IWorkbenchWindow window;
	private IWorkbenchWindowConfigurer configurer;
	private final MenuManager menuBar = new MenuManager();
	private final CoolBarManager coolBar = new CoolBarManager();
	private IProject project;

	@Before
	public void setUp() throws Exception {
		// A project left over from an earlier run is deleted so that create succeeds.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("StandaloneWindowTest");
		if (project.exists()) {
			project.delete(true, null);
		}
		project.create(null);
		project.open(null);
		window = workbench.openWorkbenchWindow(ResourcesPlugin.getWorkspace().getRoot());
		// getWindowConfigurer is not public, so it is made accessible and invoked by reflection.
		Method getter = WorkbenchWindow.class.getDeclaredMethod("getWindowConfigurer");
		getter.setAccessible(true);
		configurer = (IWorkbenchWindowConfigurer) getter.invoke(window);
	}

	@After
	public void tearDown() throws Exception {
		Ui.stopAnswering();
		window.close();
		project.delete(true, null);
	}

	@Test
	public void withoutLicenceTheWizardComesUpAndClosingItClosesTheApplication() {
		// Only a wizard whose current page belongs to LicenseWizard is answered, and it is closed
		// just as a cancel would close it.
		Ui.answer(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof LicenseWizard, WizardDialog::close);
		Ui.ShutdownVeto veto = new Ui.ShutdownVeto();
		workbench.addWorkbenchListener(veto);
		try {
			new ApplicationWorkbenchWindowAdvisor(configurer).postWindowOpen();
			// The check runs once the window is on screen, i.e. from the event loop; the
			// cancelled wizard makes it close the workbench.
			assertTrue(Ui.waitFor(() -> veto.requests == 1));
		} finally {
			workbench.removeWorkbenchListener(veto);
		}
	}

	@Test
	public void titleFollowsTheActiveEditor() throws Exception {
		for (String name : new String[] { "a.txt", "b.txt" }) {
			// Empty files are enough; only their names reach the title.
			project.getFile(name).create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		new ApplicationWorkbenchWindowAdvisor(configurer).postWindowCreate();
		// The title as the advisor's part listener leaves it (the IDE window's own advisor sets
		// its title afterwards).
		List<String> titles = new ArrayList<>();
		IWorkbenchPage page = window.getActivePage();
		// The shell text is recorded on each activation and close, after the advisor's part
		// listener has updated it.
		page.addPartListener(new IPartListener() {
			public void partActivated(IWorkbenchPart part) {
				titles.add(window.getShell().getText());
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

			public void partClosed(IWorkbenchPart part) {
				titles.add(window.getShell().getText());
			}

			public void partDeactivated(IWorkbenchPart part) {
			}

			public void partOpened(IWorkbenchPart part) {
			}
		});
		// Expected base title: "xsl:easy - " followed by the workspace location; an active editor
		// adds " - " and its file name.
		String title = "xsl:easy - " + ResourcesPlugin.getWorkspace().getRoot().getLocation();
		IDE.openEditor(page, project.getFile("a.txt"));
		IDE.openEditor(page, project.getFile("b.txt"));
		page.closeAllEditors(false);
		assertEquals(title + " - a.txt", titles.get(0));
		assertTrue(titles.toString(), titles.contains(title + " - b.txt"));
		// After every editor has closed, the title falls back to the bare base.
		assertEquals(title, titles.get(titles.size() - 1));
	}

	@Test
	public void newMenuAndDropDownOpenTheWizardOfEachKind() {
		fillBars();
		List<IAction> actions = new ArrayList<>();
		// The New submenu is found by its path under File; collect also walks nested submenus.
		collect((IMenuManager) menuBar.findUsingPath("file/de.lanritro.xe.standalone.newMenu"), actions);
		List<String> wizards = new ArrayList<>();
		// Each wizard is recorded by its simple class name and closed at once.
		Ui.answer(WizardDialog.class, d -> true, d -> {
			wizards.add(d.getCurrentPage().getWizard().getClass().getSimpleName());
			d.close();
		});
		for (IAction action : actions) {
			action.run();
		}
		// One wizard per New action, in menu order.
		assertEquals(List.of("XSLTProjectCreateWizard", "BasicNewFolderResourceWizard", "XSLTCreateWizard",
				"IdentityMappingCreateWizard", "XMLCreateWizard", "NewXSDWizard", "AdapterCreateWizard",
				"XSLPipelineCreateWizard", "NewWizard"), wizards);

		// The tool bar's drop-down: every entry gets a menu item, with or without an icon; a
		// click on the button itself runs the first entry.
		IToolBarContributionItem fileBar = (IToolBarContributionItem) coolBar.find(IWorkbenchActionConstants.TOOLBAR_FILE);
		// The first item of the File tool bar is the New drop-down.
		DropDownContributionItem newItem = (DropDownContributionItem) fileBar.getToolBarManager().getItems()[0];
		// A throwaway shell hosts the tool bar; fill creates the drop-down's tool item, and a
		// selection on it runs the first entry.
		Shell shell = new Shell();
		try {
			ToolBar toolBar = new ToolBar(shell, SWT.NONE);
			newItem.fill(toolBar, 0);
			toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
		} finally {
			shell.dispose();
		}
		assertEquals("XSLTProjectCreateWizard", wizards.get(wizards.size() - 1));
	}

	@Test
	public void aboutShowsProductAndLicenceState() {
		fillBars();
		List<String> labels = new ArrayList<>();
		// Only the dialog whose shell title is the About title is answered.
		Ui.answer(Dialog.class, d -> CommonMessages.AboutAction_about.equals(d.getShell().getText()), d -> {
			labels.addAll(Ui.labels(d.getShell()));
			d.close();
		});
		action("help/de.lanritro.xe.standalone.about").run();
		assertTrue(labels.toString(), labels.get(0).startsWith(CommonMessages.Editor_Name_Long));
		// The test installation carries no licence, so About reports that none is available.
		assertTrue(labels.toString(), labels.contains(CommonMessages.MainPreferencePage_NoLicenseAvailable));
	}

	@Test
	public void updateReportsTheOutcome() {
		fillBars();
		List<String> labels = new ArrayList<>();
		// The update outcome is reported asynchronously, so the list of answered dialogs is polled
		// until it holds exactly one.
		List<MessageDialog> shown = Ui.answer(MessageDialog.class, d -> "Update".equals(d.getShell().getText()), d -> {
			labels.addAll(Ui.labels(d.getShell()));
			d.close();
		});
		action("help/" + UpdateAction.ID).run();
		assertTrue(Ui.waitFor(() -> shown.size() == 1));
		assertTrue(labels.toString(), labels.contains("This installation has no p2 profile, so there is nothing to update."));
	}

	/** Builds the standalone menu bar and cool bar for the window. */
	private void fillBars() {
		// The anonymous subclass's instance initializer calls the advisor's protected methods,
		// making the actions before the fills place them.
		new ApplicationActionBarAdvisor(configurer.getActionBarConfigurer()) {
			{
				makeActions(window);
				fillMenuBar(menuBar);
				fillCoolBar(coolBar);
			}
		};
	}

	private IAction action(String path) {
		return ((ActionContributionItem) menuBar.findUsingPath(path)).getAction();
	}

	private static void collect(IMenuManager menu, List<IAction> actions) {
		// Depth-first in menu order; items that are neither actions nor submenus are skipped.
		for (IContributionItem item : menu.getItems()) {
			if (item instanceof ActionContributionItem) {
				actions.add(((ActionContributionItem) item).getAction());
			} else if (item instanceof IMenuManager) {
				collect((IMenuManager) item, actions);
			}
		}
	}
}
