/*
 * Checks how getExtension maps media types to file extensions.
 */
package de.lanritro.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void extensionFollowsTheMediaType() {
		assertEquals(".html", Utils.getExtension("text/html"));
		assertEquals(".txt", Utils.getExtension("text/plain"));
		// text/xml has no case of its own and falls back to the default .xml, just as null does.
		assertEquals(".xml", Utils.getExtension("text/xml"));
		assertEquals(".xml", Utils.getExtension(null));
	}
}
