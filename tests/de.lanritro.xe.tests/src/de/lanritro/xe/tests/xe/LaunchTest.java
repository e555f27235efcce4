/*
 * Covers the "XSLT transformation" launch type. One test fills the Main and Parameters tabs on a
 * scratch shell, applies them to a working copy, saves it, launches it and reads the console.
 * Another runs the Run As shortcut twice on a stylesheet. A third checks the selected resource
 * from a text editor.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.launcher.Helper;
import de.lanritro.xe.launcher.LaunchConfiguration;
import de.lanritro.xe.launcher.MainTab;
import de.lanritro.xe.launcher.NameValuePairDialog;
import de.lanritro.xe.launcher.ParametersTab;
import de.lanritro.xe.launcher.Shortcut;

/** Job 5: the launch configuration "XSLT transformation" and Run As on a stylesheet. */
public class LaunchTest {

	/**
	 * Stylesheet 2.0 with a parameter p, written out with the vendor property, so the console
	 * shows both the parameter and which processor ran.
	 */
	private static final String XSL = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:param name='p'/><xsl:template match='/'><r p='{$p}' v='{system-property(\"xsl:vendor\")}'/>"
			+ "</xsl:template></xsl:stylesheet>";

	private final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();

	@Test
	public void runPrintsResultOnConsole() throws Exception {
		Ui.project("LaunchTest", "in.xml", "<in/>", "t.xsl", XSL);
		// A null container makes a local configuration.
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType(LaunchConfiguration.ID).newInstance(null, "LaunchTest");
		// Host shell for the tabs; disposed in the finally.
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			MainTab main = new MainTab();
			main.createControl(shell);
			main.initializeFrom(wc);
			// The first Text gets the input path; once it is filled, the first empty Text is the
			// stylesheet field, so the order of these two lines matters.
			Ui.find(shell, Text.class, t -> true).setText("LaunchTest/in.xml");
			Ui.find(shell, Text.class, t -> t.getText().isEmpty()).setText("LaunchTest/t.xsl");
			// Picks index 1 of the first combo before performApply copies the tab into the working
			// copy.
			Ui.find(shell, Combo.class, c -> true).select(1);
			main.performApply(wc);

			ParametersTab parameters = new ParametersTab();
			parameters.createControl(shell);
			parameters.initializeFrom(wc);
			// The dialog's first field gets the name p and the next empty one the value v; the
			// default button confirms. The Add button press follows as the opening action.
			Ui.answer(NameValuePairDialog.class, d -> true, d -> {
				Ui.find(d.getShell(), Text.class, t -> true).setText("p");
				Ui.find(d.getShell(), Text.class, t -> t.getText().isEmpty()).setText("v");
				d.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}, () -> Ui.find(shell, Button.class, b -> b.getText().equals(CommonMessages.ParametersTab_AddButtonLabel))
					.notifyListeners(SWT.Selection, new Event()));
			parameters.performApply(wc);
		} finally {
			shell.dispose();
		}
		// doSave returns the stored configuration, which is launched in run mode.
		ILaunch launch = wc.doSave().launch(ILaunchManager.RUN_MODE, null);
		assertTrue(Ui.waitFor(launch::isTerminated));
		IDocument console = ((TextConsole) DebugUITools.getConsole(launch.getProcesses()[0])).getDocument();
		// Output may reach the console after the process ends, so this waits too; the console text
		// is the failure message.
		assertTrue(console.get(), Ui.waitFor(() -> console.get().contains("p=\"v\"")));
		// "Saxonica" in the output shows Saxon ran the stylesheet.
		assertTrue(console.get(), console.get().contains("Saxonica"));
	}

	@Test
	public void runAsCreatesThenReusesConfiguration() throws Exception {
		IProject project = Ui.project("ShortcutTest", "s.xsl", XSL);
		// Configurations from earlier runs are deleted so the counts below start at zero.
		for (ILaunchConfiguration config : configs()) {
			config.delete();
		}
		// Matched by class name suffix, as the class is not imported; each dialog is closed.
		List<Window> dialogs = Ui.answer(Window.class, w -> w.getClass().getName().endsWith("LaunchConfigurationsDialog"), Window::close, () -> {
			new Shortcut().launch(new StructuredSelection(project.getFile("s.xsl")), ILaunchManager.RUN_MODE);
			// The first launch creates a configuration; the second must reuse it, so the count
			// stays one.
			assertEquals(1, configs().size());
			new Shortcut().launch(new StructuredSelection(project.getFile("s.xsl")), ILaunchManager.RUN_MODE);
			assertEquals(1, configs().size());
		});
		// Without an XML input the configuration dialog is shown each time.
		assertEquals(2, dialogs.size());
	}

	@Test
	public void textEditorGivesItsFileToLaunch() throws Exception {
		IFile file = Ui.project("HelperTest", "t.xsl", XSL).getFile("t.xsl");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The page's selection is then the editor's text selection.
		IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor");
		try {
			// Helper must resolve the open file from the editor's text selection.
			assertEquals(file, Helper.getSelectedResource());
		} finally {
			page.closeAllEditors(false);
		}
	}

	private List<ILaunchConfiguration> configs() throws Exception {
		List<ILaunchConfiguration> found = new ArrayList<>();
		for (ILaunchConfiguration config : manager.getLaunchConfigurations(manager.getLaunchConfigurationType(LaunchConfiguration.ID))) {
			// Keeps only configurations for this stylesheet; "" skips ones without the attribute.
			if (config.getAttribute(LaunchConfiguration.XSLT_STYLESHEET_PATH, "").equals("ShortcutTest/s.xsl")) {
				found.add(config);
			}
		}
		return found;
	}
}
