/*
 * Runs as an Equinox application: start opens the IDE workbench, and its postStartup queues the
 * JUnit run on the UI thread; the run then closes the workbench, which lets createAndRunWorkbench
 * return. start then disposes the display, prints each failure and the totals, and ends the
 * process with an exit code that reflects the result. testClasses finds the test classes by
 * scanning this bundle for class files whose names end in Test, optionally narrowed by the system
 * property xe.test.
 */
package de.lanritro.xe.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Opens the IDE workbench, runs every *Test class of this bundle on its UI thread, prints
 * "N passed, N failed" and exits non-zero on a failure.
 */
@SuppressWarnings("restriction")
public class TestApplication implements IApplication
{
	private Result result;

	public Object start(IApplicationContext context) throws Exception
	{
		// The standalone application's startup hook would ask for a restart; its test calls it.
		InstanceScope.INSTANCE.getNode("org.eclipse.ui.workbench").put("PLUGINS_NOT_ACTIVATED_ON_STARTUP", "de.lanritro.xe.standalone;");
		final Display display = PlatformUI.createDisplay();
		try
		{
			PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor()
			{
				@Override
				public void postStartup()
				{
					super.postStartup();
					// asyncExec defers the tests until postStartup has returned and the event loop
					// is running, so tests can open editors, touch widgets and pump the display on
					// this thread.
					display.asyncExec(new Runnable()
					{
						public void run()
						{
							try
							{
								result = new JUnitCore().run(testClasses());
							}
							catch (ClassNotFoundException e)
							{
								e.printStackTrace();
							}
							// Closing the workbench ends createAndRunWorkbench's event loop, so
							// start continues to the report below.
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		}
		finally
		{
			display.dispose();
		}
		// A null result means the test classes could not be loaded; it counts as one failure so
		// the exit code is non-zero, and no totals are printed.
		int failed = result == null ? 1 : result.getFailureCount();
		if (result != null)
		{
			for (Failure failure : result.getFailures())
				System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
			// Passed is run count minus failures: 12 run with 2 failures prints "10 passed, 2
			// failed".
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		}
		System.out.flush();
		// The exit code is 0 only when nothing failed.
		System.exit(failed == 0 ? 0 : 1);
		return EXIT_OK;
	}

	private static Class<?>[] testClasses() throws ClassNotFoundException
	{
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<Class<?>> classes = new ArrayList<Class<?>>();
		String only = System.getProperty("xe.test");
		// The search is recursive from the bundle root, and findEntries can return null when
		// nothing matches, hence the null check below.
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements())
		{
			// An entry path "/de/lanritro/xe/tests/adapter/AdapterEditorTest.class" becomes the
			// class name "de.lanritro.xe.tests.adapter.AdapterEditorTest".
			String name = entries.nextElement().getPath().replaceFirst("^/", "").replace(".class", "").replace('/', '.');
			// The filter is a case-sensitive substring of the full class name: -Dxe.test=Adapter
			// keeps AdapterEditorTest and AdapterFactoryEclipseTest.
			if (only == null || name.contains(only))
				classes.add(bundle.loadClass(name));
		}
		return classes.toArray(new Class<?>[classes.size()]);
	}

	public void stop()
	{
	}
}
