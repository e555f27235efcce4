/*
 * Reads the platform part of the bug report mail body via the private getPlatformInfo and checks
 * it holds the product version 1.0.0 and the OS name. Each entry ends in %0A, a percent-encoded
 * line feed.
 */
package de.lanritro.xe.tests.xe;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.actions.ReportBug;

/** Job 8: the body of the bug report mail. */
public class ReportBugTest {

	@Test
	public void mailBodyHoldsVersionAndSystem() throws Exception {
		Method info = ReportBug.class.getDeclaredMethod("getPlatformInfo");
		info.setAccessible(true);
		String body = (String) info.invoke(new ReportBug());
		assertTrue(body, body.contains(CommonMessages.MainPreferencePage_ProductVersion + ": 1.0.0%0A"));
		assertTrue(body, body.contains(": " + System.getProperty("os.name") + "%0A"));
	}
}
