package de.lanritro.xe.tests.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.standalone.StandaloneActivator;

/**
 * Job 2: on a fresh installation the startup hooks put sample, sampleDB and the Derby jars next to
 * the installation and ask for a restart; the next start leaves them alone.
 */
public class StartupTest {

	@Test
	public void firstStartInstallsExamplesAndDriversOnce() throws Exception {
		// The installation holds the bundles in its plugins folder.
		File install = FileLocator.getBundleFile(Platform.getBundle("de.lanritro.xe.standalone")).getParentFile().getParentFile();
		File sample = new File(install, "sample");
		File sampleDB = new File(install, "sampleDB");
		File ext = new File(install, "jre/lib/ext");
		for (File dir : new File[] { sample, sampleDB, new File(install, "jre") }) {
			if (dir.exists()) {
				Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
			}
		}
		Ui.ShutdownVeto veto = new Ui.ShutdownVeto();
		PlatformUI.getWorkbench().addWorkbenchListener(veto);
		try {
			List<MessageDialog> restart = Ui.answer(MessageDialog.class,
					d -> CommonMessages.StandaloneActivator_manual_restart_required.equals(d.getShell().getText()), MessageDialog::close);
			XSLEasy.getDefault().earlyStartup();
			StandaloneActivator.getDefault().earlyStartup();
			assertTrue(Ui.waitFor(() -> veto.requests == 1));
			assertEquals(1, restart.size());
			assertTrue(new File(sample, "customers.xep").isFile());
			assertTrue(new File(sampleDB, "service.properties").isFile());
			assertTrue(new File(ext, "derby.jar").length() > 0);
			assertTrue(new File(ext, "derbyclient.jar").length() > 0);

			// The next start writes none of them again and asks for no restart.
			File[] installed = { new File(sample, "customers.xep"), new File(sampleDB, "service.properties"), new File(ext, "derby.jar") };
			for (File file : installed) {
				file.setLastModified(1000000000000L);
			}
			XSLEasy.getDefault().earlyStartup();
			StandaloneActivator.getDefault().earlyStartup();
			Ui.waitFor(() -> Job.getJobManager().isIdle());
			assertEquals(1, veto.requests);
			assertEquals(1, restart.size());
			for (File file : installed) {
				assertEquals(file.getName(), 1000000000000L, file.lastModified());
			}
		} finally {
			Ui.stopAnswering();
			PlatformUI.getWorkbench().removeWorkbenchListener(veto);
		}
	}
}
