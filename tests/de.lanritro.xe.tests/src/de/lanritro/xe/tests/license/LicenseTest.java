/*
 * Exercises the licence check with user.home pointed at a fresh temporary directory, which setUp
 * creates and tearDown deletes after restoring the old value. The wizard tests call whenOpen
 * before the code that opens a dialog: a display timer polls for the dialog, runs the handler on
 * it and closes it, so the opening call can return. A handler may register another whenOpen for
 * the error message that its own action raises. Results leave the handlers through one-element
 * arrays and lists and are asserted after the call returns.
 */
package de.lanritro.xe.tests.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.license.EmailValidator;
import de.lanritro.xe.license.LicenseActivator;
import de.lanritro.xe.license.LicenseHelper;
import de.lanritro.xe.license.wizard.LicenseWizard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence gate with no licence file in user.home: the wizard opens and refuses what it is given.
 * No key is made for any test.
 */
public class LicenseTest
{
	/**
	 * Saved so tearDown can restore it; system properties are shared by the whole JVM, so a
	 * leftover value would affect later tests.
	 */
	private String userHome;
	private Path home;

	@Before
	public void setUp() throws IOException
	{
		userHome = System.getProperty("user.home");
		home = Files.createTempDirectory("xe-home");
		System.setProperty("user.home", home.toString());
	}

	@After
	public void tearDown() throws IOException
	{
		System.setProperty("user.home", userHome);
		// Reverse order deletes children before their directory, because File.delete fails on a
		// non-empty directory; results of delete are ignored.
		Files.walk(home).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	@Test
	public void madeUpKeyIsRefusedByTheWizard()
	{
		List<String> shown = new ArrayList<>();
		// result[1] starts true so that, if the wizard never opens, assertFalse on it fails.
		boolean[] result = { true, true };
		// Registered before checkLicense below, which opens the wizard that this handler drives.
		whenOpen(WizardDialog.class, window -> {
			WizardDialog dialog = (WizardDialog) window;
			LicenseWizard wizard = (LicenseWizard) dialog.getCurrentPage().getWizard();
			// what MainPage does when the registration radio button is chosen
			wizard.setTrial(false);
			wizard.setRegister(true);
			// With these flags set, the next page of the main page is the registration page.
			IWizardPage registrationPage = wizard.getNextPage(dialog.getCurrentPage());
			dialog.showPage(registrationPage);
			// Editable fields in widget tree order: index 0 takes the company and index 1 the key.
			List<Text> fields = editableTexts(registrationPage.getControl());
			fields.get(0).setText("Example Company");
			fields.get(1).setText("MADE-UP-KEY-0000");
			// Filled fields are enough for canFinish; the key itself is only checked on finish.
			result[0] = wizard.canFinish();
			// Registered before performFinish so the error dialog that finish raises is caught,
			// its labels recorded and the dialog closed.
			whenOpen(MessageDialog.class, error -> shown.addAll(labels(error.getShell())));
			result[1] = wizard.performFinish();
		});
		assertFalse(LicenseHelper.checkLicense());
		assertTrue(result[0]);
		assertFalse(result[1]);
		assertTrue(shown.contains(CommonMessages.RegistrationDialog_KeyCodeNotValid));
		assertFalse(LicenseHelper.getLicenseFile().exists());
	}

	@Test
	public void trialRequestIsRefusedWhenTheServerIsNotReached()
	{
		List<String> shown = new ArrayList<>();
		// Starts false so assertTrue fails if the handler never runs.
		boolean[] canFlip = { false };
		IWizardPage[] pages = new IWizardPage[2];
		whenOpen(WizardDialog.class, window -> {
			WizardDialog dialog = (WizardDialog) window;
			LicenseWizard wizard = (LicenseWizard) dialog.getCurrentPage().getWizard();
			// the trial radio button is the default choice
			pages[0] = wizard.getNextPage(dialog.getCurrentPage());
			dialog.showPage(pages[0]);
			List<Text> fields = editableTexts(pages[0].getControl());
			// Indexes follow widget tree order: 0 takes the e-mail address, 2 and 3 the first and
			// last name, and 1 is left empty.
			fields.get(0).setText("jane.doe@example.org");
			fields.get(2).setText("Jane");
			fields.get(3).setText("Doe");
			canFlip[0] = pages[0].canFlipToNextPage();
			whenOpen(MessageDialog.class, error -> shown.addAll(labels(error.getShell())));
			// what the Next button does
			pages[1] = wizard.getNextPage(pages[0]);
		});
		assertFalse(LicenseHelper.checkLicense());
		assertTrue(canFlip[0]);
		assertSame(pages[0], pages[1]);
		assertTrue(shown.contains(CommonMessages.Licence_TrialPage_1));
	}

	@Test
	public void invalidKeyInTheLicenceFileIsNotAccepted() throws IOException
	{
		Properties props = new Properties();
		props.setProperty("company", "Example Company");
		props.setProperty("licence", "not-a-licence-key");
		try (OutputStream out = new FileOutputStream(LicenseHelper.getLicenseFile()))
		{
			// Writes an XML properties file with the two keys where LicenseHelper looks for it.
			props.storeToXML(out, null);
		}
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		// Collects every logged status; removed in finally so the listener does not outlive the
		// test.
		LicenseActivator.getDefault().getLog().addLogListener(listener);
		boolean[] opened = { false };
		try
		{
			// The handler only records that the wizard opened; whenOpen closes it afterwards.
			whenOpen(WizardDialog.class, window -> opened[0] = true);
			assertFalse(LicenseHelper.checkLicense());
		}
		finally
		{
			LicenseActivator.getDefault().getLog().removeLogListener(listener);
		}
		assertTrue(opened[0]);
		assertNull(LicenseHelper.readLicense());
		// The rejection must be logged as a warning whose exception carries exactly this message.
		assertTrue(logged.stream().anyMatch(s -> s.getSeverity() == IStatus.WARNING && s.getException() != null
				&& "Unsupported licence format".equals(s.getException().getMessage())));
	}

	@Test
	public void emailWithoutAtIsRefused()
	{
		// isValid returns a message, not a boolean; an address without @ gives
		// General_InvalidEmail.
		assertEquals(CommonMessages.General_InvalidEmail, new EmailValidator().isValid("jane.doe.example.org"));
	}

	/**
	 * Runs the action on the dialog of the given type as soon as it is open, then closes it.
	 */
	private static void whenOpen(Class<? extends Window> type, Consumer<Window> action)
	{
		Display display = Display.getCurrent();
		// Polls every 100 ms for up to 100 tries, about ten seconds, and gives up silently if no
		// matching dialog appears.
		display.timerExec(100, new Runnable()
		{
			private int tries = 100;

			public void run()
			{
				for (Shell shell : display.getShells())
				{
					// A JFace window stores itself as its shell's data; only a visible shell of
					// the wanted type is handled, and only the first match, after which polling
					// stops.
					if (shell.isVisible() && type.isInstance(shell.getData()))
					{
						Window window = (Window) shell.getData();
						try
						{
							action.accept(window);
						}
						finally
						{
							// getShell is null once the window is closed, so a window the handler
							// already closed is not closed again.
							if (window.getShell() != null)
								window.close();
						}
						return;
					}
				}
				if (--tries > 0)
					display.timerExec(100, this);
			}
		});
	}

	/**
	 * Depth-first, so label texts come in widget tree order.
	 */
	private static List<String> labels(Control control)
	{
		List<String> texts = new ArrayList<>();
		if (control instanceof Label)
			texts.add(((Label) control).getText());
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts.addAll(labels(child));
		return texts;
	}

	private static List<Text> editableTexts(Control control)
	{
		List<Text> texts = new ArrayList<>();
		// Read-only texts are left out, so they do not shift the field indexes the tests rely on.
		if (control instanceof Text && ((Text) control).getEditable())
			texts.add((Text) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts.addAll(editableTexts(child));
		return texts;
	}
}
