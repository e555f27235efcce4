/*
 * Collects the contributions for the mode "xsl-easy", checks by file name which are included and
 * which are left out, then writes them into a "lib" folder inside a new temporary directory and
 * checks that each one exists there as a non-empty regular file.
 */
package de.lanritro.xe.tests.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.common.exporter.Contribution;
import de.lanritro.common.exporter.Export;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ExportTest {

	/**
	 * The "xsl-easy" mode collects the files of de.lanritro.common and de.lanritro.xe.external
	 * (and none of another mode); all of them are written as real files.
	 */
	@Test
	public void collectsAndWritesTheBaseContributions() throws Exception {
		List<Contribution> contributions = Export.collectContributions("xsl-easy");
		List<String> names = new ArrayList<String>();
		for (Contribution c : contributions) {
			names.add(c.getFileName());
		}
		assertTrue(names.toString(), names.contains("common-xslt.jar"));
		assertTrue(names.toString(), names.contains("commons-cli-1.2.jar"));
		assertTrue(names.toString(), names.contains("Open XSLPipelines.lnk"));
		assertFalse(names.toString(), names.contains("saxon9.jar"));

		// The "lib" folder does not exist yet when it is passed to writeToFileSystem.
		File folder = new File(Files.createTempDirectory("export").toFile(), "lib");
		Export.writeToFileSystem(folder, contributions);
		for (String name : names) {
			File file = new File(folder, name);
			// A zero-length file fails the test, so an empty placeholder does not count as
			// written.
			assertTrue(name, file.isFile() && file.length() > 0);
		}
	}
}
