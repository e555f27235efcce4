/*
 * Bundle activator for the standalone application that keeps a static instance for its static
 * helpers. As an early-startup hook it makes sure two database driver jars exist under the
 * installation's jre/lib/ext. earlyStartup calls prepareDrivers, which copies any missing jar out
 * of the example adapter bundle with copyFile. It then schedules a UI job that asks the user to
 * restart and closes the workbench. The helpers all read the shared instance: image lookups use
 * the registry filled in initializeImageRegistry, logException writes to the bundle log and
 * reports non-IO errors, and openEditor opens or reuses an editor in the active page.
 */
package de.lanritro.xe.standalone;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.standalone.img.StandaloneIcon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class StandaloneActivator extends AbstractUIPlugin implements IStartup
{
	public static final String PLUGIN_ID = "de.lanritro.xe.standalone";
	
	/**
	 * Set in the constructor and in start, and cleared in stop, so getDefault returns null outside
	 * the bundle's active life.
	 */
	static StandaloneActivator plugin;

	/**
	 * Copy file
	 * 
	 * @param sourceURL
	 * @param dest
	 * @throws java.io.IOException
	 */
	private void copyFile(final URL sourceURL, final File dest) throws IOException
	{
		InputStream sourceIs = null;
		InputStream buffIs   = null;
		
		OutputStream fos     = null;
		OutputStream buffOs  = null;
		
		try
		{			
			sourceIs = sourceURL.openStream();
			buffIs   = new BufferedInputStream(sourceIs);
			
			// Missing parent folders are created first. The copy moves 4096-byte chunks until read
			// returns -1, flush writes the last partial buffer, and any IOException propagates to
			// the caller.
			dest.getParentFile().mkdirs();
			dest.createNewFile();
			fos      = new FileOutputStream(dest);
			
			final byte[] data = new byte[4096];
			
			buffOs   = new BufferedOutputStream(fos, 4096);
			
			int count;
			while ((count = buffIs.read(data, 0, 4096)) != -1)
			{
				buffOs.write(data, 0, count);
			}
			buffOs.flush();
		}
		finally
		{
			// Wrappers are closed before the streams they wrap; close failures are only logged, so
			// they never replace an exception thrown in the try block.
			closeStream(buffIs);
			closeStream(sourceIs);

			closeStream(buffOs);
			closeStream(fos);
		}
	}

	/**
	 * Close stream
	 * 
	 * @param inputStream
	 */
	private void closeStream(final InputStream inputStream)
	{
		try
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
		catch (final IOException e)
		{
			// For an IOException, logException only writes the log and returns, so close failures
			// are never sent as error reports.
			logException(e);
		}
	}

	/**
	 * Close stream
	 * 
	 * @param outputStream
	 */
	private void closeStream(final OutputStream outputStream)
	{
		try
		{
			if (outputStream != null)
			{
				outputStream.close();
			}
		}
		catch (final IOException e)
		{
			logException(e);
		}
	}
	
	
	/**
	 * Prepare drivers
	 * 
	 * @throws Exception
	 */
	private void prepareDrivers() throws Exception
	{
		// The bundle's jar or folder as an absolute path, e.g.
		// "/opt/xe/plugins/de.lanritro.xe.standalone-1.0.0.jar"; the location string itself may be
		// relative to the installation ("initial@reference:file:plugins/...").
		IPath xeInstallationPath = new Path(FileLocator.getBundleFile(plugin.getBundle()).getAbsolutePath());
		
		// Dropping the last two segments gives "/opt/xe" in that example, and the jars are looked
		// for under its jre/lib/ext.
		xeInstallationPath = xeInstallationPath.removeLastSegments(2);
		
		Bundle exampleBundle = Platform.getBundle("de.lanritro.xe.adapter.example");
		
		IPath derbyPath = xeInstallationPath.append("jre/lib/ext/derby.jar");
		File derbyFile = derbyPath.toFile();
		// Availability is recorded before any copying, so the restart prompt appears whenever at
		// least one jar was missing at startup.
		boolean isDerbyAvailable = derbyFile.exists();
		
		IPath derbyClientPath = xeInstallationPath.append("jre/lib/ext/derbyclient.jar");
		File derbyClientFile = derbyClientPath.toFile();
		boolean isDerbyClientAvailable = derbyClientFile.exists();
		
		if (!isDerbyAvailable)
		{			
			URL derbyFileURL = exampleBundle.getResource("derby.jar");
			// If a copy throws, the exception leaves prepareDrivers before the restart job is
			// scheduled, and earlyStartup logs it.
			copyFile(derbyFileURL, derbyFile);
		}
		
		if (!isDerbyClientAvailable)
		{			
			URL derbyClientFileURL = exampleBundle.getResource("derbyclient.jar");
			copyFile(derbyClientFileURL, derbyClientFile);
		}
		
		if (!isDerbyAvailable || !isDerbyClientAvailable)
		{
			// earlyStartup does not run on the UI thread, so the dialog is shown from a UIJob; the
			// workbench closes once the user dismisses it.
			new UIJob(CommonMessages.StandaloneActivator_manual_restart)
			{
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					MessageDialog.openInformation(new Shell(), CommonMessages.StandaloneActivator_manual_restart_required , CommonMessages.StandaloneActivator_you_need_to_restart_manually);
					
					StandaloneActivator.plugin.getWorkbench().close();
					
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	public static StandaloneActivator getDefault()
	{
		return StandaloneActivator.plugin;
	}
	
	 /**
	 * find image
	 * @param key
	 * @return
	 */
	public static Image getImage(final String key)
	{
		// Keys are the icon paths registered in initializeImageRegistry; the registry is created
		// and filled on first use.
		return getDefault().getImageRegistry().get(key);
	}
	    
	/**
	 * find image desriptor
	 * @param path
	 * @return
	 */
	public static ImageDescriptor getImageDescriptor(final String path)
	{
		return getDefault().getImageRegistry().getDescriptor(path);
	}
	
	/**
	 * API for logging an exception to ErrorLog view
	 * 
	 * @param e
	 */
	public static void logException(final Throwable e)
	{
		IStatus status = null;
		
		if (e instanceof CoreException)
		{
			// A CoreException already carries a status and is logged as is; anything else is
			// wrapped in an ERROR status for this plugin.
			status = ((CoreException)e).getStatus();
		}
		else
		{
			status =  new Status(
					IStatus.ERROR,
					StandaloneActivator.PLUGIN_ID,
					e.getMessage(),
					e);	
		}
		
		if (StandaloneActivator.getDefault() != null)
		{
			StandaloneActivator.getDefault().getLog().log(status);
		}
		
		if (e instanceof IOException)
		{
			return;
		}
		
		try
		{
			// Five newlines are appended and the text is URL-encoded as UTF-8, then the pluses
			// that encoding makes from spaces become spaces again. For example, a b becomes a
			// b%0A%0A%0A%0A%0A, while a literal + was encoded as %2B and stays.
			final String message = URLEncoder.encode(e.getMessage()+"\n\n\n\n\n", "UTF-8").replaceAll("\\+", " ");
			CommonActivator.sendErrorReport(message);
		}
		catch (UnsupportedEncodingException encodingException)
		{
			// Reached only if UTF-8 is unsupported; the status is logged again in place of sending
			// a report.
			status =  new Status(
					IStatus.ERROR,
					StandaloneActivator.PLUGIN_ID,
					e.getMessage(),
					e);
			
			if (StandaloneActivator.getDefault() != null)
			{
				StandaloneActivator.getDefault().getLog().log(status);
			}
		}
	}
	
	/**
	 * API to open an editor
	 * @param input
	 * @param editorId
	 */
	public static IEditorPart openEditor(IEditorInput input, final String editorId)
	{
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try
		{
			// An open editor is reused only if both its id and its input match, and true activates
			// it; on PartInitException the error is logged and null is returned.
			return page.openEditor(input, editorId, true, IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
		}
		catch (final PartInitException e)
		{
			logException(e);
		}
		return null;
	}

	/**
	 * The constructor
	 */
	public StandaloneActivator()
	{
		// The first instance claims the field here; start later overwrites it unconditionally.
		if(plugin == null)
		{
			plugin = this;
		}
	}

	@Override
	public void start(final BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns the active shell.
	 * 
	 * @return
	 */
	public static Shell getActiveWorkbenchShell()
	{
		// Relies on an active workbench window, so it is meant for the UI thread while a window is
		// open.
		return StandaloneActivator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
	}
	
	@Override
	protected void initializeImageRegistry(final ImageRegistry reg)
	{
		super.initializeImageRegistry(reg);
		
		final Bundle bundle = this.getBundle();
		for(final StandaloneIcon icon:StandaloneIcon.values())
		{
			final String path = icon.getPath();
			// Each icon is stored under its own path, which is also the key that getImage and
			// getImageDescriptor take.
			reg.put(path, ImageDescriptor.createFromURL(bundle.getResource(path)));
		}
	}

	/**
	 * During early startup we don't check the license. We only make sure
	 * the RDBMS Drivers are set up for the next start of XSL Easy Eclipse
	 */
	public void earlyStartup()
	{
		try
		{
			// A failure is logged and swallowed, so startup goes on without the jars.
			prepareDrivers();
		}
		catch (Exception e)
		{
			logException(e);
		}
	}
}
