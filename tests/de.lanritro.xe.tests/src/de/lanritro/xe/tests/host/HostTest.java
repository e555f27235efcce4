/*
 * Starts each of three bundles with START_TRANSIENT, which does not record the start persistently,
 * and asserts that the bundle exists and is ACTIVE afterwards.
 */
package de.lanritro.xe.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The workbench runs with our bundles resolved and started.
 */
public class HostTest
{
	@Test
	public void ourBundlesStart() throws Exception
	{
		for (String id : new String[] {"de.lanritro.common", "de.lanritro.xe.license", "de.lanritro.xe.external"})
		{
			Bundle bundle = Platform.getBundle(id);
			assertNotNull(id, bundle);
			bundle.start(Bundle.START_TRANSIENT);
			assertEquals(id, Bundle.ACTIVE, bundle.getState());
		}
	}
}
