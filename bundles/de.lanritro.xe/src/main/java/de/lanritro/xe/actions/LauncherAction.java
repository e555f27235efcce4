/*
 * Launches the file chosen by Helper in "run" mode through Shortcut, but only when its extension
 * is xsl or xslt in any letter case. Any other file opens an error dialog, and when nothing is
 * selected the action does nothing.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.launcher.Helper;
import de.lanritro.xe.launcher.Shortcut;
import de.lanritro.xslteditor.core.actions.BaseAction;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;

public class LauncherAction extends BaseAction {
  private static final String DIALOG_TITLE = CommonMessages.LauncherError_Title;
  private static final String DIALOG_MESSAGE = CommonMessages.LauncherError_Message;
  
  private static final String XSLT = "xslt";
  private static final String XSL = "xsl";
  
  /**
   * Launches the selected XSL file.
   */
  public void run() {
    IFile file = Helper.getSelectedResource();
    if (file == null)
      return;
    // files without extension are treated as non-XSL files
    String ext = file.getFileExtension() == null ? "" : file.getFileExtension().toLowerCase();
    // ext is already lowercased, so this check ignores case; for example, "Main.XSLT" is launched.
    if (!ext.equals(XSL) && !ext.equals(XSLT)) {
      MessageDialog.openError(CommonActivator.getActiveWorkbenchShell(), DIALOG_TITLE, DIALOG_MESSAGE);
    }
    else {
      Shortcut shortcut = new Shortcut();
      shortcut.launch(file, "run");
    }    
  }  
}
