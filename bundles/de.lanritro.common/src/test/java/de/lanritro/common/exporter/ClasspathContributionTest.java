/*
 * Checks that ClasspathContribution finds a resource given with a leading slash and fails when the
 * resource is absent.
 */
package de.lanritro.common.exporter;

import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;

public class ClasspathContributionTest {

	private final ClassLoader loader = getClass().getClassLoader();

	@Test
	public void leadingSlashIsStripped() throws Exception {
		// Reading one byte proves that the path, with its slash stripped, resolved through the
		// test's class loader.
		Contribution c = new ClasspathContribution("messages.properties", loader, "/de/lanritro/common/lang/messages.properties");
		InputStream is = c.openStream();
		try {
			assertTrue(is.read() != -1);
		} finally {
			is.close();
		}
	}

	@Test(expected = FileNotFoundException.class)
	public void missingResourceIsReported() throws Exception {
		// The constructor accepts the missing path; only openStream throws.
		new ClasspathContribution("none.jar", loader, "/lib/none.jar").openStream();
	}
}
