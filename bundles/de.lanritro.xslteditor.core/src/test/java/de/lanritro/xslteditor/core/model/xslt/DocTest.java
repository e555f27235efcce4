/*
 * Tests Doc and DocumentScanner together on one stylesheet: the source and target processing
 * instructions are read and written back with the stylesheet, a second read-and-write cycle
 * produces the same text, the scanner finds the source path and tells XSLT, XML and malformed
 * files apart, and setLocation keeps both paths aimed at the same files.
 */
package de.lanritro.xslteditor.core.model.xslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.xslteditor.core.model.DocType;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocTest {

	/**
	 * The fixture holds both path instructions before the root, plus an escaped attribute value,
	 * so the tests can check that escaping survives a write.
	 */
	private static final String XSL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<?xe-source data/in%20put.xml?>\n<?xe-target ../out.xml?>\n"
			+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><r a=\"&lt;\">x</r></xsl:template></xsl:stylesheet>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the content as UTF-8 into the temporary folder, which the rule deletes after each
	 * test, and returns the file's URL.
	 */
	private URL write(String name, String content) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toURL();
	}

	/**
	 * Both paths are read, and write gives them back with the stylesheet; writing again changes
	 * nothing.
	 */
	@Test
	public void writeKeepsPathsAndStylesheet() throws Exception {
		Doc doc = new Doc(XSL, null);
		assertEquals("data/in%20put.xml", doc.getSource());
		assertEquals("../out.xml", doc.getTarget());

		String written = doc.asXML();
		// The declared encoding must reappear, because Doc.read replaces the parsed start-document
		// event with one that carries it.
		assertTrue(written, written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(written, written.contains("<xsl:template match=\"/\"><r a=\"&lt;\">x</r></xsl:template>"));
		Doc again = new Doc(written, null);
		assertEquals("data/in%20put.xml", again.getSource());
		assertEquals("../out.xml", again.getTarget());
		// Equal text on the second write shows that the whitespace read drops outside the root and
		// the line breaks write adds balance out, so repeated saves do not pile up blank lines.
		assertEquals(written, again.asXML());
	}

	@Test
	public void scannerReadsSourceAndType() throws Exception {
		URL xsl = write("map.xsl", XSL);
		URL xml = write("in.xml", "<a><b/></a>");
		assertEquals("data/in%20put.xml", DocumentScanner.getXESourcePath(xsl));
		assertNull(DocumentScanner.getXESourcePath(xml));
		assertEquals(DocType.XSLT, DocumentScanner.getDocumentType(xsl));
		assertEquals(DocType.XML, DocumentScanner.getDocumentType(xml));
		// The mismatched end tag is only noticed because getDocumentType reads to the end of the
		// file.
		assertEquals(DocType.UNKNOWN, DocumentScanner.getDocumentType(write("bad.xml", "<a><b></a>")));
	}

	/**
	 * Moving the stylesheet keeps its paths pointing at the same files.
	 */
	@Test
	public void setLocationRebasesPaths() throws Exception {
		Doc doc = new Doc(XSL, new URL("file:/ws/p/map.xsl"));
		doc.setLocation(new URL("file:/ws/q/r/map.xsl"));
		// Trace: data/in%20put.xml against /ws/p/map.xsl is /ws/p/data/in%20put.xml; from /ws/q/r/
		// that is two levels up, then p/data; ../out.xml resolves to /ws/out.xml, which gives
		// ../../out.xml. Only the URLs are used, and no files exist there.
		assertEquals("../../p/data/in%20put.xml", doc.getSource());
		assertEquals("../../out.xml", doc.getTarget());
	}
}
