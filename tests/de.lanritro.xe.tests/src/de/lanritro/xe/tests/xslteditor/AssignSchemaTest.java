/*
 * Checks that assigning an XML file to a source document fills a tree viewer with its structure,
 * and that the stylesheet stores the file's path relative to itself.
 */
package de.lanritro.xe.tests.xslteditor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import de.lanritro.xslteditor.core.actions.AssignSchema;
import de.lanritro.xslteditor.core.model.xml.Document;
import de.lanritro.xslteditor.core.model.xslt.Doc;
import de.lanritro.xslteditor.core.ui.lineviewer.SearchableTreeViewer;

/** Issue 3, job 2: an assigned XML file fills the source tree with its structure. */
public class AssignSchemaTest {

	@Test
	public void treeShowsStructureAndMappingKeepsPath() throws Exception {
		File dir = Files.createTempDirectory("assign").toFile();
		File xml = new File(dir, "data/in.xml");
		xml.getParentFile().mkdirs();
		// The data has root a with attribute id and two b elements, only the second holding c. The
		// expected tree merges them into a single b under a, next to @id, with c beneath that b.
		Files.write(xml.toPath(), "<a id='1'><b/><b><c/></b></a>".getBytes(StandardCharsets.UTF_8));
		Doc doc = new Doc("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'/>",
				new File(dir, "map.xsl").toURI().toURL());
		Document source = new Document(doc, true);

		Shell shell = new Shell();
		try {
			SearchableTreeViewer viewer = new SearchableTreeViewer(shell);
			viewer.setInput(source);
			new AssignSchema(source, xml.getPath()).run();
			viewer.expandAll();

			TreeItem[] roots = viewer.getTree().getItems();
			assertEquals(1, roots.length);
			assertEquals("a", roots[0].getText());
			TreeItem[] children = roots[0].getItems();
			assertEquals(2, children.length);
			assertEquals("@id", children[0].getText());
			assertEquals("b", children[1].getText());
			assertEquals("c", children[1].getItems()[0].getText());
			// map.xsl lies in dir and the data in dir/data, so the stored path is relative:
			// data/in.xml.
			assertEquals("data/in.xml", doc.getSource());
		} finally {
			// The viewer's widgets belong to this shell, so disposing it frees them even if an
			// assertion fails.
			shell.dispose();
		}
	}
}
