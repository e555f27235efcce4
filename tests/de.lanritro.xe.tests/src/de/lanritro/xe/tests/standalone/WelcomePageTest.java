/*
 * Drives the standalone product's welcome page inside the running IDE workbench window. setUp
 * recreates a scratch project and shows the product's intro before each test, and tearDown undoes
 * what a test may leave: pollers, the intro, the "don't show again" preference, editors and the
 * project. Buttons are found by the widget key in their data and pressed by sending a selection
 * event, so no real input is needed. Dialogs a button opens are answered by pollers from
 * Ui.answer, registered before the click: their timers also run in the dialog's own event loop
 * while the click is still blocked in open().
 */
package de.lanritro.xe.tests.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.eclipse.ui.internal.intro.IntroDescriptor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.license.wizard.LicenseWizard;
import de.lanritro.xe.standalone.StandaloneActivator;
import de.lanritro.xe.standalone.intro.WelcomePage;
import de.lanritro.xe.standalone.intro.WelcomePageDetector;
import de.lanritro.xe.ui.dialogs.FileSelectionDialog;
import de.lanritro.xe.wizards.createWizard.XSLPipelineCreateWizard;

/**
 * Job 3: the welcome page of the standalone product (shown here in the IDE window): Tutorial opens
 * the cheat sheet, New pipeline opens the pipeline wizard, Open pipeline opens the chosen .xep in
 * the pipeline editor, and "don't show again" is stored where the detector reads it at the next
 * start. The page hides a cheat sheet view that is in the page, also one not created yet.
 */
@SuppressWarnings("restriction")
public class WelcomePageTest {

	/**
	 * Data key the page's buttons are tagged under; button() compares BUTTON plus a name with it,
	 * e.g. "tutorialButton" gives "de.lanritro.xe.standalone.welcomepage.tutorialButton".
	 */
	private static final String KEY = "org.eclipse.swtbot.widget.key";
	private static final String BUTTON = "de.lanritro.xe.standalone.welcomepage.";
	private static final String CHEAT_SHEET = "org.eclipse.ui.cheatsheets.views.CheatSheetView";

	/**
	 * JUnit builds a new instance per test, so these read the active window and page as each test
	 * starts.
	 */
	private final IWorkbench workbench = PlatformUI.getWorkbench();
	private final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	private final IWorkbenchPage page = window.getActivePage();
	private IProject project;

	@Before
	public void setUp() throws Exception {
		// A project left by an earlier run is deleted first, since create() fails on a project
		// that already exists.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("WelcomePageTest");
		if (project.exists()) {
			project.delete(true, null);
		}
		project.create(null);
		project.open(null);
		// The intro the standalone product binds, as the workbench would pick it for that product.
		((Workbench) workbench).setIntroDescriptor(
				(IntroDescriptor) WorkbenchPlugin.getDefault().getIntroRegistry().getIntro("de.lanritro.xe.standalone.intro"));
		// false asks for the full intro, not standby; the check proves the product's intro class
		// is the one shown.
		assertTrue(workbench.getIntroManager().showIntro(window, false) instanceof WelcomePage);
	}

	@After
	public void tearDown() throws Exception {
		// Pollers otherwise keep running for up to ten seconds and could answer dialogs of the
		// next test.
		Ui.stopAnswering();
		// Some tests close the intro themselves (New pipeline does), so closeIntro runs only when
		// one is still open.
		if (workbench.getIntroManager().getIntro() != null) {
			workbench.getIntroManager().closeIntro(workbench.getIntroManager().getIntro());
		}
		((Workbench) workbench).setIntroDescriptor(null);
		// dontShowAgainIsStoredForTheNextStart changes this value; resetting it lets later tests
		// see the welcome page again.
		StandaloneActivator.getDefault().getPreferenceStore().setToDefault("de.lanritro.xe.standalone.welcomepage.checkbox");
		// false closes editors without asking to save.
		page.closeAllEditors(false);
		project.delete(true, null);
	}

	@Test
	public void tutorialOpensTheCheatSheet() {
		// click runs the listeners synchronously, so the view can be looked up right after.
		click(button("tutorialButton"));
		CheatSheetView view = (CheatSheetView) page.findView(CHEAT_SHEET);
		assertEquals("de.lanritro.xe.help.tutorials.tutorial", view.getCheatSheetViewer().getCheatSheetID());
		// Hidden so the cheat sheet view does not stay in the page for later tests.
		page.hideView(view);
	}

	@Test
	public void welcomePageHidesTheCheatSheetViewAlsoWhenNotCreatedYet() throws Exception {
		// The intro is closed while the view is set up; reopening it at the end makes the page
		// hide the view.
		workbench.getIntroManager().closeIntro(workbench.getIntroManager().getIntro());
		// as a start leaves it: the view behind another one in its stack, its part not created
		MPart problems = ((PartSite) page.showView(IPageLayout.ID_PROBLEM_VIEW).getSite()).getModel();
		// Creates a placeholder with a shared part for the view id, not yet rendered.
		MPlaceholder behind = window.getService(EPartService.class).createSharedPart(CHEAT_SHEET);
		MPart cheatSheet = (MPart) behind.getRef();
		// the perspective's own placeholder of the view, hidden, is the one the page goes by
		MPlaceholder own = window.getService(EModelService.class).findPlaceholderFor(((WorkbenchWindow) window).getModel(), cheatSheet);
		// When the perspective already holds a placeholder, that one is moved and made renderable
		// instead, so the page finds the view where it looks.
		if (own != null) {
			own.getParent().getChildren().remove(own);
			own.setToBeRendered(true);
			behind = own;
		}
		// Added to the Problems view's stack, which keeps Problems on top and the cheat sheet
		// behind it.
		problems.getCurSharedRef().getParent().getChildren().add(behind);
		cheatSheet.setCurSharedRef(behind);
		((WorkbenchPage) page).createViewReferenceForPart(cheatSheet, CHEAT_SHEET);
		// getPart(false) does not create the part; null confirms the view has a reference but no
		// part yet.
		assertNull(page.findViewReference(CHEAT_SHEET).getPart(false));

		assertTrue(workbench.getIntroManager().showIntro(window, false) instanceof WelcomePage);
		// Waits because the page may hide the view only after the intro is up; a null reference
		// means it is gone from the page.
		assertTrue(Ui.waitFor(() -> page.findViewReference(CHEAT_SHEET) == null));
	}

	@Test
	public void newPipelineOpensThePipelineWizard() {
		List<Object> wizards = new ArrayList<>();
		// Registered before the click, since the wizard dialog blocks the click until it is
		// closed.
		Ui.answer(WizardDialog.class, d -> true, d -> {
			wizards.add(d.getCurrentPage().getWizard());
			d.close();
		});
		click(button("newPipelineButton"));
		// Exactly one, because Ui.answer hands each window to the handler at most once.
		assertEquals(1, wizards.size());
		assertTrue(wizards.get(0) instanceof XSLPipelineCreateWizard);
		// Opening the wizard also closes the welcome page.
		assertNull(workbench.getIntroManager().getIntro());
	}

	@Test
	public void openPipelineOpensTheChosenPipelineInThePipelineEditor() throws Exception {
		IFile pipeline = project.getFile("a.xep");
		// A minimal pipeline with its five sections in order.
		pipeline.create(new ByteArrayInputStream(("<Pipeline><InputDocument/><InputAdapter/><Mapping/>"
				+ "<OutputAdapter/><OutputDocument/></Pipeline>").getBytes("UTF-8")), true, null);
		// Selects the file and presses OK, found by its label.
		Ui.answer(FileSelectionDialog.class, d -> true, d -> {
			d.getViewer().setSelection(new StructuredSelection(pipeline), true);
			click(Ui.find(d.getShell(), Button.class, b -> IDialogConstants.OK_LABEL.equals(b.getText())));
		});
		List<String> editors = new ArrayList<>();
		// Records the editors that open, as "id name", because the licence gate closes the editor
		// again before the test can look at it.
		IPartListener2 opened = new IPartListener2() {
			public void partOpened(IWorkbenchPartReference part) {
				if (part instanceof IEditorReference) {
					editors.add(part.getId() + " " + part.getPartName());
				}
			}
		};
		page.addPartListener(opened);
		// The pipeline editor's licence gate: the wizard is cancelled and the editor closes.
		Ui.answer(WizardDialog.class, d -> d.getCurrentPage().getWizard() instanceof LicenseWizard, WizardDialog::close);
		// The finally removes the listener even when the wait fails.
		try {
			click(button("openPipelineButton"));
			// No editors left means the licence wizard was cancelled and closed the pipeline
			// editor.
			assertTrue(Ui.waitFor(() -> page.getEditorReferences().length == 0));
		} finally {
			page.removePartListener(opened);
		}
		// Exactly one editor opened: the pipeline editor on a.xep.
		assertEquals(List.of("de.lanritro.xe.editors.xepipeline a.xep"), editors);
	}

	@Test
	public void dontShowAgainIsStoredForTheNextStart() {
		// Found by its label text.
		Button checkbox = Ui.find(window.getShell(), Button.class, b -> CommonMessages.WelcomePage_dontShowThisPageInTheFuture.equals(b.getText()));
		// With the default preference the detector reports new content, so the page would show at
		// start.
		assertTrue(new WelcomePageDetector().isNewContentAvailable());
		// setSelection fires no event, so the state is set first and click then runs the listener
		// that stores it.
		checkbox.setSelection(true);
		click(checkbox);
		assertFalse(new WelcomePageDetector().isNewContentAvailable());
		checkbox.setSelection(false);
		click(checkbox);
		assertTrue(new WelcomePageDetector().isNewContentAvailable());
	}

	private Button button(String name) {
		// Matches the widget key value against BUTTON plus the name.
		return Ui.find(window.getShell(), Button.class, b -> (BUTTON + name).equals(b.getData(KEY)));
	}

	private static void click(Button button) {
		// An empty Event is enough for these listeners; the call changes no widget state itself.
		button.notifyListeners(SWT.Selection, new Event());
	}
}
