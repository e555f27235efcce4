/*
 * Writes the input XML and a stylesheet split over two files into a JUnit temporary folder, runs
 * Launcher.main with System.out swapped for a buffer, and checks the captured text for the
 * parameter value, the processor vendor and the upper-cased content.
 */
package de.lanritro.xe.launcher;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher's child JVM: Saxon from the lib folder, a stylesheet parameter and a relative
 * include, result on standard out.
 */
public class LauncherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// Clears the TransformerFactory system property so a factory chosen during this test does
		// not carry over to later tests in the same JVM.
		System.clearProperty("javax.xml.transform.TransformerFactory");
	}

	@Test
	public void transformsWithSaxonFromLibFolder() throws Exception {
		File xml = write("in.xml", "<in>x</in>");
		write("inc.xsl", "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:param name='p'/><xsl:template match='/'><r p='{$p}' v='{system-property(\"xsl:vendor\")}'>"
				+ "<xsl:value-of select='upper-case(in)'/></r></xsl:template></xsl:stylesheet>");
		// t.xsl holds only an include of inc.xsl by a relative href, so the output appears only if
		// the launcher resolves it against the stylesheet's own folder.
		File xsl = write("t.xsl", "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:include href='inc.xsl'/></xsl:stylesheet>");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on so everything printed reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			// The lib folder path is relative to the working directory, so the test depends on the
			// build having placed the processor jars under target/classes/lib.
			Launcher.main(new String[] { "-processor", "1", "-libsdir", new File("target/classes/lib").getAbsolutePath(),
					"-xml", xml.getPath(), "-xslt", xsl.getPath(), "-param", "p=a=b" });
		} finally {
			// Restored in finally so a failing main does not leave System.out redirected for other
			// tests.
			System.setOut(out);
		}
		String result = buffer.toString();
		// "p=a=b" must yield parameter p with value a=b, so only the first '=' may split name from
		// value.
		assertTrue(result, result.contains("p=\"a=b\""));
		assertTrue(result, result.contains("Saxonica"));
		// upper-case is an XPath 2.0 function: "x" becomes "X" only under an XSLT 2.0 processor.
		assertTrue(result, result.contains(">X</r>"));
	}

	private File write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}
}
