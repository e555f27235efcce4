/*
 * Checks that PathHelper.getRelativePath and getAbsoluteURL undo each other for a file in a
 * sibling folder, and that escapes such as %20 are kept in the relative path.
 */
package de.lanritro.xslteditor.core;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

public class PathHelperTest {

	@Test
	public void relativeAndBack() throws Exception {
		URL base = new URL("file:/ws/p/map.xsl");
		URL target = new URL("file:/ws/q/in%20x.xml");
		String relative = PathHelper.getRelativePath(target, base);
		// From /ws/p/map.xsl the path goes up one level to /ws, then down into q.
		assertEquals("../q/in%20x.xml", relative);
		assertEquals(target, PathHelper.getAbsoluteURL(relative, base));
		// A base ending in a slash is treated as the folder itself, so no "../" is needed.
		assertEquals("p/in%20x.xml", PathHelper.getRelativePath(new URL("file:/ws/p/in%20x.xml"), new URL("file:/ws/")));
	}
}
