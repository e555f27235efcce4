package de.lanritro.xe.license;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the licence bundle.
 */
public class LicenseActivator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "de.lanritro.xe.license";

	/**
	 * Shared instance, set in start and cleared in stop.
	 */
	private static LicenseActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static LicenseActivator getDefault()
	{
		return plugin;
	}

	/**
	 * Returns the active workbench window, or null when there is none.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the shell of the active workbench window, or null when there is none.
	 */
	public static Shell getActiveWorkbenchShell()
	{
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window == null)
			return null;
		return window.getShell();
	}

	/**
	 * Writes the exception into the log of this bundle.
	 *
	 * @param aThrowable the occurring exception
	 */
	public static void logException(Throwable aThrowable)
	{
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, aThrowable.getMessage(), aThrowable));
	}
}
