package de.lanritro.common;

import de.lanritro.common.img.CommonIcon;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Activator of the common bundle. Offers the workbench, dialog, image, font and logging helpers
 * shared by all XSL Easy bundles. The dialog helpers may be called from any thread.
 */
public class CommonActivator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "de.lanritro.common";

	/**
	 * Folder for temporary results, created when the class is loaded.
	 */
	public static final File TMP_FILE = createTmpFolder();

	/**
	 * The workbench help system, set in start.
	 */
	public static IWorkbenchHelpSystem helpSystem;

	private static final String SUPPORT_MAIL = "mailto:support@vendor.example?subject=Error Report&body=";

	private static CommonActivator plugin;

	/**
	 * Fonts made by initFont, disposed in stop.
	 */
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	public CommonActivator()
	{
		plugin = this;
	}

	@Override
	public void start(final BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		if (PlatformUI.isWorkbenchRunning())
		{
			helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		}
	}

	@Override
	public void stop(final BundleContext context) throws Exception
	{
		synchronized (fonts)
		{
			for (Font font : fonts.values())
			{
				font.dispose();
			}
			fonts.clear();
		}
		plugin = null;
		super.stop(context);
	}

	public static CommonActivator getDefault()
	{
		return plugin;
	}

	private static File createTmpFolder()
	{
		File folder = new File(System.getProperty("java.io.tmpdir"), "xsl-easy-" + System.getProperty("user.name"));
		folder.mkdirs();
		return folder;
	}

	@Override
	protected void initializeImageRegistry(final ImageRegistry reg)
	{
		super.initializeImageRegistry(reg);

		final Bundle bundle = getBundle();
		for (final CommonIcon icon : CommonIcon.values())
		{
			final String path = icon.getPath();
			reg.put(path, ImageDescriptor.createFromURL(bundle.getResource(path)));
		}
	}

	/**
	 * find image
	 * @param path the path of the image, also its key in the registry
	 */
	public static Image getImage(final String path)
	{
		return getDefault().getImageRegistry().get(path);
	}

	/**
	 * find image descriptor
	 * @param path the path of the image, also its key in the registry
	 */
	public static ImageDescriptor getImageDescriptor(final String path)
	{
		return getDefault().getImageRegistry().getDescriptor(path);
	}

	public static IWorkspace getPluginWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * @return the active workbench window, null outside the UI thread or without a workbench
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow()
	{
		if (!PlatformUI.isWorkbenchRunning())
		{
			return null;
		}
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @return the shell of the active workbench window or null
	 */
	public static Shell getActiveWorkbenchShell()
	{
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window == null)
		{
			return null;
		}
		return window.getShell();
	}

	/**
	 * API for logging an exception to ErrorLog view; callable from any thread.
	 */
	public static void logException(final Throwable e)
	{
		IStatus status = null;
		if (e instanceof CoreException)
		{
			status = ((CoreException) e).getStatus();
		}
		else
		{
			status = new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e);
		}

		if (getDefault() != null)
		{
			getDefault().getLog().log(status);
		}
		else
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens the mail client with an error report to the support.
	 * @param msg the URL-encoded body of the mail
	 */
	public static void sendErrorReport(final String msg)
	{
		asyncExec(new Runnable()
		{
			public void run()
			{
				Program.launch(SUPPORT_MAIL + msg);
			}
		});
	}

	public static void openError(final Shell shell, final String title, final String msg)
	{
		syncExec(new Runnable()
		{
			public void run()
			{
				MessageDialog.openError(shell, nonNull(title), msg);
			}
		});
	}

	public static void openInformation(final Shell shell, final String title, final String msg)
	{
		syncExec(new Runnable()
		{
			public void run()
			{
				MessageDialog.openInformation(shell, nonNull(title), msg);
			}
		});
	}

	public static boolean openConfirm(final Shell shell, final String title, final String msg)
	{
		final boolean[] result = new boolean[1];
		syncExec(new Runnable()
		{
			public void run()
			{
				result[0] = MessageDialog.openConfirm(shell, nonNull(title), msg);
			}
		});
		return result[0];
	}

	public static boolean openQuestion(final Shell shell, final String title, final String msg)
	{
		final boolean[] result = new boolean[1];
		syncExec(new Runnable()
		{
			public void run()
			{
				result[0] = MessageDialog.openQuestion(shell, nonNull(title), msg);
			}
		});
		return result[0];
	}

	/**
	 * Shows a view in the active page; a failure is logged and reported in a dialog titled with
	 * the view's name.
	 * @return the view or null when it could not be shown
	 */
	public static IViewPart showView(final String viewId, final String viewName)
	{
		final IViewPart[] result = new IViewPart[1];
		syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					result[0] = getActiveWorkbenchWindow().getActivePage().showView(viewId);
				}
				catch (PartInitException e)
				{
					logException(e);
					openError(getActiveWorkbenchShell(), viewName, e.getMessage());
				}
			}
		});
		return result[0];
	}

	/**
	 * Creates a font once per name, height and style; the fonts are disposed when the bundle
	 * stops.
	 */
	public static Font initFont(final String name, final int height, final int style)
	{
		final String key = name + '|' + height + '|' + style;
		synchronized (fonts)
		{
			Font font = fonts.get(key);
			if (font == null)
			{
				font = new Font(getDisplay(), name, height, style);
				fonts.put(key, font);
			}
			return font;
		}
	}

	private static String nonNull(final String text)
	{
		return text == null ? "" : text;
	}

	private static Display getDisplay()
	{
		if (PlatformUI.isWorkbenchRunning())
		{
			return PlatformUI.getWorkbench().getDisplay();
		}
		return Display.getDefault();
	}

	/**
	 * Runs the runnable on the UI thread and waits for it.
	 */
	private static void syncExec(final Runnable runnable)
	{
		if (Display.getCurrent() != null)
		{
			runnable.run();
		}
		else
		{
			getDisplay().syncExec(runnable);
		}
	}

	private static void asyncExec(final Runnable runnable)
	{
		getDisplay().asyncExec(runnable);
	}
}
