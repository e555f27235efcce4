/*
 * Opens each preference page without blocking and reads or sets its widgets. It checks the product
 * page's version and licence labels and the change log text. It also stores both processor choices
 * through performOk and copies a JDBC driver file with the page's own copy method.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.preferences.JDBCDriverPreferencePage;
import de.lanritro.xe.preferences.XSLProcessorPreferencePage;
import de.lanritro.xe.ui.dialogs.ChangeLogDialog;

/** Job 7 and the processor choice of job 3: the three preference pages and the change log. */
public class PreferencePagesTest {

	private final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

	@Test
	public void productPageShowsVersionAndNoLicence() {
		// setBlockOnOpen(false) makes open() return, so the test can inspect the dialog and then
		// close it.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, "de.lanritro.xe.preferences.mainPreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertNotNull(Ui.find(dialog.getShell(), Label.class, l -> l.getText().contains("Version 1.0.0")));
			assertNotNull(Ui.find(dialog.getShell(), Label.class, l -> l.getText().equals(CommonMessages.MainPreferencePage_NoLicenseAvailable)));
		} finally {
			dialog.close();
		}
		// Opened non-blocking like the preference dialog.
		ChangeLogDialog changeLog = new ChangeLogDialog(shell, "XSLEasy", "");
		changeLog.setBlockOnOpen(false);
		changeLog.open();
		try {
			// The change log text is expected to begin with the version 1.0.0.
			assertNotNull(Ui.find(changeLog.getShell(), Text.class, t -> t.getText().startsWith("1.0.0")));
		} finally {
			changeLog.close();
		}
	}

	@Test
	public void processorPageStoresTheChoice() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, XSLProcessorPreferencePage.ID, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Button saxon = Ui.find(dialog.getShell(), Button.class, b -> b.getText().startsWith("Saxon"));
			// The other radio button is the standard processor.
			Button standard = Ui.find(dialog.getShell(), Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && b != saxon);
			// setSelection fires no events, so both radios are set explicitly before performOk
			// stores the choice.
			saxon.setSelection(true);
			standard.setSelection(false);
			((IPreferencePage) dialog.getSelectedPage()).performOk();
			assertTrue(CommonActivator.getDefault().getPreferenceStore().getBoolean(XSLProcessorPreferencePage.SAXON_PROCESSOR));
			saxon.setSelection(false);
			standard.setSelection(true);
			((IPreferencePage) dialog.getSelectedPage()).performOk();
			// With the standard radio selected the Saxon flag is stored as false.
			assertTrue(!CommonActivator.getDefault().getPreferenceStore().getBoolean(XSLProcessorPreferencePage.SAXON_PROCESSOR));
		} finally {
			dialog.close();
		}
	}

	@Test
	public void jdbcPageCopiesDriverIntoInstallFolder() throws Exception {
		// The page is built on its own shell, outside a preference dialog.
		JDBCDriverPreferencePage page = new JDBCDriverPreferencePage();
		Shell pageShell = new Shell(shell);
		try {
			page.createControl(pageShell);
			// Adds one empty row, which the count below confirms.
			page.createTableItem(null, null);
			Table table = Ui.find(pageShell, Table.class, t -> true);
			assertEquals(1, table.getItemCount());
			// The double click on the file cell asks for the file in a native dialog; the copy
			// it then makes is this one.
			Field folder = JDBCDriverPreferencePage.class.getDeclaredField("JDBC_CONTAINER");
			// The private field holds the folder the page copies drivers into.
			folder.setAccessible(true);
			File container = (File) folder.get(page);
			File driver = File.createTempFile("driver", ".jar");
			Files.write(driver.toPath(), new byte[] { 1, 2, 3 });
			Method copy = JDBCDriverPreferencePage.class.getDeclaredMethod("copy", File.class, File.class);
			copy.setAccessible(true);
			// The folder may not exist yet.
			container.mkdirs();
			File target = new File(container, driver.getName());
			copy.invoke(page, driver, target);
			// All three bytes arrive at the target.
			assertEquals(3, target.length());
			assertTrue(container.getPath().endsWith("JDBCDrivers"));
			target.delete();
			driver.delete();
		} finally {
			pageShell.dispose();
		}
	}
}
