/*
 * Checks the workspace navigator and the result view. The navigator hides files whose names start
 * with a dot; its context menu built by ActionGroup offers Open With entries and a Preview action
 * that opens the browser editor. The result view's Save As button writes the shown file into a
 * workspace project.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.actions.ActionGroup;
import de.lanritro.xe.actions.PreviewFileAction;
import de.lanritro.xe.views.Navigator;
import de.lanritro.xe.views.XEBrowserView;

/** Job 6: the navigator's filter, Preview and Open With, and Save As in the result view. */
public class NavigatorTest {

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@Test
	public void hidesDotFilesPreviewsAndListsEditors() throws Exception {
		IProject project = Ui.project("NavTest", ".hidden", "x", "a.xml", "<a/>");
		Navigator navigator = (Navigator) page.showView(Navigator.ID);
		// Level 1 makes the project's children show as tree items.
		navigator.getViewer().expandToLevel(project, 1);
		TreeItem projectItem = Arrays.stream(navigator.getViewer().getTree().getItems())
				.filter(i -> i.getText().equals("NavTest")).findFirst().get();
		// Only a.xml is listed, so .hidden was filtered out.
		assertEquals(Arrays.asList("a.xml"), Arrays.stream(projectItem.getItems()).map(TreeItem::getText).toList());

		IFile file = project.getFile("a.xml");
		navigator.getViewer().setSelection(new StructuredSelection(file));
		ActionGroup group = new ActionGroup(navigator);
		// The action group builds the context menu for this selection.
		group.setContext(new ActionContext(new StructuredSelection(file)));
		MenuManager menu = new MenuManager();
		group.fillContextMenu(menu);
		IMenuManager openWith = menu.findMenuUsingPath("org.eclipse.ui.OpenWithSubMenu");
		Menu swtMenu = new Menu(navigator.getSite().getShell());
		// The Open With submenu fills its entries only into an SWT menu, so one is filled to read
		// their texts.
		openWith.getItems()[0].fill(swtMenu, 0);
		assertTrue(Arrays.stream(swtMenu.getItems()).map(MenuItem::getText).anyMatch(t -> t.contains("Text Editor")));
		swtMenu.dispose();

		// The Preview action is taken from the built menu, as the menu shows it.
		PreviewFileAction preview = (PreviewFileAction) Arrays.stream(menu.getItems())
				.filter(i -> i instanceof ActionContributionItem && ((ActionContributionItem) i).getAction() instanceof PreviewFileAction)
				.map(i -> ((ActionContributionItem) i).getAction()).findFirst().get();
		assertTrue(preview.isEnabled());
		preview.run();
		// Preview opens the file in the browser editor.
		assertEquals("org.eclipse.ui.browser.editor", page.getActiveEditor().getSite().getId());
		page.closeAllEditors(false);
		// Disposes the action group built for this test.
		group.dispose();
	}

	@Test
	public void resultViewSavesIntoWorkspace() throws Exception {
		// Project without files, the target of Save As.
		IProject project = Ui.project("SaveTest");
		File result = File.createTempFile("result", ".xml");
		Files.write(result.toPath(), "<r/>".getBytes("UTF-8"));
		XEBrowserView view = (XEBrowserView) page.showView(XEBrowserView.ID);
		view.getBrowser().setUrl(result.toURI().toString());
		// Waits until the browser reports the loaded file URL.
		assertTrue(Ui.waitFor(() -> view.getBrowser().getUrl().startsWith("file:")));
		Ui.answer(SaveAsDialog.class, d -> true, d -> {
			// The first editable Text receives the folder name; the default button confirms.
			Ui.find(d.getShell(), Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText("SaveTest");
			d.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		}, () -> Ui.find(view.getBrowser().getParent(), Button.class, b -> b.getText().equals(CommonMessages.XEBrowserView_saveAs))
				.notifyListeners(SWT.Selection, new Event()));
		// The saved file is expected as output.xml in the chosen project.
		IFile saved = project.getFile("output.xml");
		assertEquals("<r/>", new String(saved.getContents().readAllBytes(), "UTF-8"));
		result.delete();
	}
}
