/*
 * Turns three zip archives from the tutorials bundle into workspace projects, one project per
 * archive, named after the archive file. run resolves each archive URL and passes it to Unzip.
 * Unzip leaves any existing project as it is; otherwise it creates and opens the project and
 * copies the archive's folders and files into it. Each file's bytes are first collected in memory
 * and then handed to the workspace. I/O and core exceptions are only logged.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.Utils;
import de.lanritro.xe.XSLEasy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.osgi.framework.Bundle;

/** This action unzips example projects from the tutorials plugin. <BR><BR>
 *
 * It unzips <br>
 * - 01_MappingXMLToHTML.zip<br>
 * - 02_ConvertingCSVToXML.zip<br>
 * - 03_MappingCSVToCSV.zip<br>
 * from de.lanritro.xe.help.tutorials/examples folder.
 */
public class ImportWizardForCheatSheetAction extends Action {
  
  /**
   * Constructor.
   */
  public ImportWizardForCheatSheetAction() {
    super();
  }
 
  /**
   * Executes the action.
   * 
   * @see org.eclipse.jface.action.IAction#run()
   */
  public void run() {
    // gets bundle for templates
    Bundle cheatSheetBundle = Platform.getBundle("de.lanritro.xe.help.tutorials");
    
    // All three archives share this one try block, so a failure on an earlier archive skips the
    // later ones.
    try {
      // unzip project
      Unzip(cheatSheetBundle.getResource("/examples/01_MappingXMLToHTML.zip"));
      Unzip(cheatSheetBundle.getResource("/examples/02_ConvertingCSVToXML.zip"));
      Unzip(cheatSheetBundle.getResource("/examples/03_MappingCSVToCSV.zip"));
    } catch (IOException e) {
      XSLEasy.logException(e);
    } catch (CoreException e) {
      XSLEasy.logException(e);
    }
  }

  /**
   * Unzip file to project in workspace.
   * The name of project is name of zip file without extension. 
   */
  public void Unzip(URL zipURL) throws IOException, CoreException {
    // The text after the last slash, minus its last four characters, becomes the project name; for
    // example, "/examples/01_MappingXMLToHTML.zip" gives "01_MappingXMLToHTML".
    String projectName = zipURL.getPath().substring(zipURL.getPath().lastIndexOf("/") + 1, zipURL.getPath().length() - 4);
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IWorkspaceRoot root = workspace.getRoot();
    IProject project = root.getProject(projectName);
    // A new project is created and opened before any entries are written, because folders and
    // files can only be created inside an open project.
    if (!project.exists()) {
      project.create(null);
      project.open(null);
    } else {
      // An existing project is only opened and then left unchanged, so running the action again
      // writes no entries into it.
      project.open(null);
      return;
    }

    int byteSize = 4096;
    InputStream zipUrlIs = null;
    InputStream buffIs = null;
    OutputStream buffOs = null;
    ZipInputStream zis = null;
    InputStream baIs = null;
    ByteArrayOutputStream baOs = null;
    try {
      zipUrlIs = zipURL.openStream(); // open connection to zip file
      buffIs = new BufferedInputStream(zipUrlIs);
      zis = new ZipInputStream(buffIs);
      ZipEntry entry;

      // while there are entries exist in the ZIP file
      while ((entry = zis.getNextEntry()) != null) {
        try {
          if (entry.isDirectory()) {
            // creates folder
            String folderName = entry.getName().substring(0, entry.getName().length() - 1);
            IFolder folder = project.getFolder(folderName);
            if (!folder.exists()) {
              folder.create(IResource.NONE, true, null);
            
            }
          } else {
            // creates file
            IFile file = project.getFile(entry.getName());
            // If a file already exists, its entry is not read, and getNextEntry skips the unread
            // data.
            if (!file.exists()) {
              byte data[] = new byte[byteSize];
              // The whole entry is read into a byte array because IFile.create takes an input
              // stream instead of giving back an output stream.
              baOs = new ByteArrayOutputStream();
              buffOs = new BufferedOutputStream(baOs, byteSize);
              int count;
              while ((count = zis.read(data, 0, byteSize)) != -1) {
                buffOs.write(data, 0, count);
              }
              buffOs.flush();
              baIs = new ByteArrayInputStream(baOs.toByteArray());
              file.create(baIs, IResource.NONE, null);
            }
          }
        } finally {
          // These streams are closed after every entry, even when creating it failed.
          Utils.closeStream(baOs);
          Utils.closeStream(buffOs);
          Utils.closeStream(baIs);
        }
      }
    } finally {
      Utils.closeStream(zis);
      Utils.closeStream(buffIs);
      Utils.closeStream(zipUrlIs);
    }
  }
}
