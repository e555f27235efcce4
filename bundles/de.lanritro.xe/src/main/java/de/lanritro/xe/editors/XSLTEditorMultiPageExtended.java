/*
 * A multi-page XSLT editor that adds a license check and loads workspace files into an in-memory
 * input. init registers a listener with the window's part service. When any part opens and no
 * valid license is present, the editor closes itself without saving. When any part closes, the
 * listener removes itself. createPages builds the design and source pages over a StringEditorInput
 * read from the file's URI and attaches context help to the source text widget.
 */
package de.lanritro.xe.editors;

import de.lanritro.common.CommonActivator;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.license.LicenseHelper;
import de.lanritro.xslteditor.core.editors.StringEditorInput;
import de.lanritro.xslteditor.core.editors.XSLTEditor;
import de.lanritro.xslteditor.core.editors.XSLTEditorMultiPage;

import java.io.IOException;
import java.net.MalformedURLException;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class XSLTEditorMultiPageExtended extends XSLTEditorMultiPage
{
  public static final String ID = "de.lanritro.xe.XSLTEditorMultiPage"; 
  private boolean isOpenedFromPipeline;
  
  protected boolean isOpenedFromPipeline()
  {
    return isOpenedFromPipeline;
  }
  
  protected void setOpenedFromPipeline(boolean isOpenedFromPipeline)
  {
    this.isOpenedFromPipeline = isOpenedFromPipeline;
  }
  
  /**
   * The listener is held in a field so that the anonymous listener can pass itself to
   * removePartListener.
   */
  IPartListener listener = null;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    super.init(site, input);
    final IPartService partService = site.getWorkbenchWindow().getPartService();

    listener = new IPartListener()
    {
      public void partActivated(IWorkbenchPart part)
      {
      }

      public void partBroughtToTop(IWorkbenchPart part)
      {
      }

      public void partClosed(IWorkbenchPart part)
      {
        // The callback fires for any part closed in the window, not only for this editor, so the
        // first such close unregisters the listener.
        partService.removePartListener(listener);
      }

      public void partDeactivated(IWorkbenchPart part)
      {
      }

      public void partOpened(IWorkbenchPart part)
      {
        // Close the editor again when no valid license is present
        if (!LicenseHelper.checkLicense())
          close(false);
      }
    };

    partService.addPartListener(listener);
  }
  
  @Override
  protected void createPages()
  {
    try
    {
      XSLTEditorMultiPage.StructuredTextEditorEx sourceEditor = new XSLTEditorMultiPage.StructuredTextEditorEx(this);
      IEditorInput input = getEditorInput();
      if (input instanceof FileEditorInput)
        input = new StringEditorInput(((FileEditorInput) input).getURI().toURL().openStream(), ((FileEditorInput) input).getFile());

      // Any input that is not a FileEditorInput must already be a StringEditorInput, or this cast
      // throws.
      internalEditorInput = (StringEditorInput)input;
      XSLTEditor xsleditor = new XSLTEditor();
      addPages(false, xsleditor, sourceEditor, input);
      setInput(input);

      CommonActivator.helpSystem.setHelp(sourceEditor.getTextViewer().getTextWidget(), "de.lanritro.xe.help.help_XSLTEditor");
    }
    catch (PartInitException e)
    {
      // Errors are only logged and createPages returns normally, keeping any pages added before
      // the failure.
      XSLEasy.logException(e);
    }
    catch (MalformedURLException e)
    {
      XSLEasy.logException(e);
    }
    catch (IOException e)
    {
      XSLEasy.logException(e);
    }
  }
}
