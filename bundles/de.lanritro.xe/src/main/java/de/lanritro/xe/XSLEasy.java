package de.lanritro.xe;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xslteditor.core.ui.Colors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class XSLEasy extends AbstractUIPlugin implements IStartup
{
    
  /** The plug-in identifier for xe plug-in */
  public static final String PLUGIN_ID = "de.lanritro.xe";
  
  /** Name of the bin~ folder in the bundle */
  private final String BIN = "bin";
  /** Name of the lib~ folder in the bundle */
  private final String LIB = "lib";
  /** Slash constant. **/
  private final String SLASH = "/";
  
  /** The shared instance. */
  private static XSLEasy plugin; 
  
  /** XSL Editor bundle installation path. */
  public static String xeBundleInstallPath;
  /** XSL Editor bundle lib path. */
  public static String xeBundleLibPath;
	
  /**
   * Constructor.
   */
  public XSLEasy() {
  }

  /**
   * This method is called upon plug-in activation.
   */
  public void start(BundleContext context) throws Exception { 
    // super.start runs first so that getBundle and the plugin state are ready before the paths
    // below are derived.
    super.start(context);
	// Defines the plugin as the singleton
	plugin = this;
	// Initializations
	URL url = getBundle().getEntry(SLASH);
	// Converts the bundle root to a file URL so its path can be used with java.io.File, even when
	// the bundle is packed.
	url = FileLocator.toFileURL(url);	
	// A bin folder under the bundle root is preferred as install path; without it the bundle root
	// is used, e.g. root .../de.lanritro.xe/ gives .../de.lanritro.xe/bin if that exists.
	File file = new File(url.getPath(), BIN);
	if (file.exists()) {
	  xeBundleInstallPath = file.getAbsolutePath();
	}
	else {
	  xeBundleInstallPath = new File(url.getPath()).getAbsolutePath();
	}
	// Set whether or not the lib folder exists.
	xeBundleLibPath = new File(url.getPath(), LIB).getAbsolutePath();	    
  } 
  
  /**
   * Prepares the example.
   */
  private void prepareExample() throws Exception {
    // Relies on the shared instance, so start must have run before.
    Bundle bundle = plugin.getBundle();
    
    IPath xeInstallationPath = new Path(FileLocator.getBundleFile(bundle).getAbsolutePath());
    // Drops the bundle file and its parent, e.g. "/opt/xe/plugins/de.lanritro.xe-1.0.0.jar" gives
    // "/opt/xe".
    xeInstallationPath = xeInstallationPath.removeLastSegments(2);
    
    Bundle exampleBundle = Platform.getBundle("de.lanritro.xe.adapter.example");
    
    IPath sampleDBPath = xeInstallationPath.append("sampleDB");
    File sampleDBFile = sampleDBPath.toFile();
    boolean isSampleDBAvailable = sampleDBFile.exists();
    
    IPath samplePath = xeInstallationPath.append("sample");
    File sampleFile = samplePath.toFile();
    boolean isSampleAvailable = sampleFile.exists();
    
    // Both checks run before any extraction, and an archive is extracted only when its target is
    // missing, so a restart does not extract it again.
    if (!isSampleDBAvailable) {
      unzip(xeInstallationPath, exampleBundle.getResource("sampleDB.zip"));
    }
    
    if (!isSampleAvailable) {
      unzip(xeInstallationPath, exampleBundle.getResource("sample.zip"));
    }
  }
  
  /**
   * Unzip file.
   */
  private void unzip(IPath destinationFolder, URL zipURL) throws Exception {
    // Extracts every entry below destinationFolder, keeping the entry paths and overwriting
    // existing files.
    InputStream zipURLIs = null;
    InputStream buffIs = null;
    ZipInputStream zis = null;
    
    OutputStream fos = null;
    OutputStream buffOs = null;
    
    try{
      zipURLIs = zipURL.openStream(); // open connection to zip file
      buffIs = new BufferedInputStream(zipURLIs);
      zis = new ZipInputStream(buffIs);
      
      ZipEntry entry;
      // while there are entries exist in the ZIP file
      while ((entry = zis.getNextEntry()) != null) {
        String entryName = entry.getName();
        // Entry names are appended as relative paths, so "a/b.txt" lands at
        // destinationFolder/a/b.txt; FileOutputStream does not create parent folders, so those
        // must come from earlier directory entries.
        File entryFile = destinationFolder.append(entryName).toFile();
        
        if (entry.isDirectory()){
          entryFile.mkdirs();
        }
        else {
          try
          {
            fos = new FileOutputStream(entryFile);
            byte data[] = new byte[4096];
            
            buffOs = new BufferedOutputStream(fos, 4096);
            
            int count;
            
            // read returns -1 at the end of the current entry, not of the whole archive.
            while ((count = zis.read(data, 0, 4096)) != -1) {
              buffOs.write(data, 0, count);
            }
            
            buffOs.flush();
          } finally {
            // closeEntry runs even when writing failed, and the output streams are closed per
            // entry so each file gets fresh ones.
            zis.closeEntry();
            
            Utils.closeStream(buffOs);
            Utils.closeStream(fos);
          }
        }
      }
    } finally {
      Utils.closeStream(buffIs);
      Utils.closeStream(zipURLIs);
      Utils.closeStream(zis);
    }
  }
  
  /**
   * This method is called when the plug-in is stopped
   */
  public void stop(BundleContext context) throws Exception {
    // The shared instance is cleared before super.stop, so getDefault returns null during and
    // after shutdown; Colors are disposed last.
    plugin = null;
	super.stop(context);
	Colors.dispose();	
  }

  /**
   * Returns the shared instance.
   */
  public static XSLEasy getDefault() {
	return plugin;
  }

  /**
   * Returns the workspace instance.
   */
  public static IWorkspace getPluginWorkspace() {
	return ResourcesPlugin.getWorkspace();
  }
  
  /**
   * Returns the active workbench window.
   * @see #getActiveWorkbenchShell
   */
  public static IWorkbenchWindow getActiveWorkbenchWindow() {
    // Null while the plugin is not started or already stopped.
    if (plugin == null) {
      return null;
    }

    IWorkbench workBench = plugin.getWorkbench();
    if (workBench == null) {
      return null;
    }

    return workBench.getActiveWorkbenchWindow();
  }
  
  /**
   * Redirects the handling of exceptions to the <code>CommonActivator</code>.
   *
   * If you come across an exception, you can use this method to redirect the exception to the <code>CommonActivator</code>,
   * because the <code>CommonActivator</code> writes this exception into the log file.
   *
   * @param aThrowable             the occurring exception
   */
  public static void logException(Throwable aThrowable)
  {
    CommonActivator.logException(aThrowable);
  }

  /**
   * Returns the shell for the active workbench window.
   * @see #getActiveWorkbenchWindow
   */
  public static Shell getActiveWorkbenchShell() {
    IWorkbenchWindow workBenchWindow = XSLEasy.getActiveWorkbenchWindow();
    if (workBenchWindow == null) {
      return null;
    }
    return workBenchWindow.getShell();
  }
  
  /**
   * Opens an editor on the given resource.
   * 
   * @param workbenchPage WorkbenchPage
   * @param editorInput   EditorInput
   * @param editorID      String with EditorID
   * @return Opened Editor
   */
  public static IEditorPart openEditor(IWorkbenchPage workbenchPage, IEditorInput editorInput, String editorID)
  {
    IWorkbenchPage page = null;
    if (workbenchPage != null) {
      page = workbenchPage;
    } else {
      // Without a page, the active page of the active window is used, which needs an open
      // workbench window.
      page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    IEditorPart editor = null;
    try {
      // An open editor is reused only when both input and editor id match; true activates it.
      editor = page.openEditor(editorInput, editorID, true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
    } catch (PartInitException e) {
      // On failure the user sees an error, the exception is logged and null is returned.
      CommonActivator.openError(getActiveWorkbenchShell(),
                                CommonMessages.XSLEasy_error_showing_editor,
                                CommonMessages.XSLEasy_fail_load_editor);
      logException(e);
    }
    return editor;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IStartup#earlyStartup()
   */
  public void earlyStartup() {
    // earlyStartup is called outside the UI thread; a failure while preparing the example is only
    // logged so startup goes on.
    try {
      // prepares the example.
      prepareExample();
    } 
    catch (Exception e) {
      logException(e);
    }  
  }
}
