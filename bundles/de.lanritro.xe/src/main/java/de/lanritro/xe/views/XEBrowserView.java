/*
 * Shows an SWT browser under a "save as" button. When the button is pressed, the page the browser
 * currently shows is read from its URL and written into a workspace file chosen in a SaveAsDialog.
 * The file is overwritten if it already exists and created otherwise.
 */
package de.lanritro.xe.views;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.ViewPart;

public class XEBrowserView extends ViewPart{

	public static final String ID = "de.lanritro.xe.views.xebrowser";
	
	public static final String NAME = CommonMessages.XEBrowserView_name;
	
	public static final File BROWSER_TMP = new File(CommonActivator.TMP_FILE, "Browser");
	
	//SWTBot-Id des Speichern Buttons
		private final String SWTBOT_SAVE_BUTTON_ID = "de.lanritro.xe.views.xebrowser.saveButton";
	
		/**
		 * Browser-Widget
		 */
		Browser browser;

		/**
		 * Creates the save button and the browser widget
		 */
		public void createPartControl(Composite parent){
			Composite composite =new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());	
			
			Button saveButton = new Button(composite, SWT.PUSH);
			saveButton.setText(CommonMessages.XEBrowserView_saveAs);
			// SWTBot tests look the button up by this key and ID.
			saveButton.setData("org.eclipse.swtbot.widget.key", SWTBOT_SAVE_BUTTON_ID);
		
			browser = new Browser(composite, SWT.NONE);
			browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			saveButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The URL is read when the button is pressed, so the page saved is whatever
					// the browser shows at that moment.
					String urlString = browser.getUrl();
				//declared outside the try so that it can be closed in finally
					InputStream is = null; 
					
					try
					{
						// The URL is decoded with the platform default encoding, and only spaces
						// are escaped again as %20. For example, "file:/C:/My%20Dir/out.xml"
						// decodes to "file:/C:/My Dir/out.xml" and becomes
						// "file:/C:/My%20Dir/out.xml" again. Any other decoded character that a
						// URI forbids makes new URI throw URISyntaxException, which is only
						// logged.
						String encoding = System.getProperty("file.encoding");
						String decoded = URLDecoder.decode(urlString, encoding);
						URI uri = new URI(decoded.replaceAll(" ", "%20"));
						
						is = uri.toURL().openStream();
						
						// The source stream is opened before the dialog appears, so it stays open
						// while the user chooses. The finally block closes it even on Cancel.
						SaveAsDialog dialog = new SaveAsDialog(XEBrowserView.this.getSite().getShell());
						dialog.setOriginalName("output.xml");
						if (dialog.open() == SaveAsDialog.OK){
							IPath path = dialog.getResult();
							IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
							// The dialog returns a full workspace path, and the workspace root
							// resolves it to a file handle that may not exist yet.
							IFile toBeCreatedFile = root.getFile(path);
											
							boolean fileExist = toBeCreatedFile.exists();
							// Passing force = true to setContents or create lets them run even if
							// the workspace is out of sync with the file system. setContents also
							// keeps the old contents in local history.
							if (fileExist)
								toBeCreatedFile.setContents(is, true, true, null);
							else
								toBeCreatedFile.create(is, true, null);
						}
					} catch (MalformedURLException ex)
					{
						XSLEasy.logException(ex);
					} catch (IOException ex)
					{
						// Only I/O failures are shown to the user in an error dialog; the other
						// exceptions are only logged.
						CommonActivator.openError(CommonActivator.getActiveWorkbenchShell(), CommonMessages.XEBrowserView_error_saving_result, CommonMessages.XEBrowserView_can_not_save_result + ex.getMessage());
						XSLEasy.logException(ex);
					} catch (URISyntaxException ex)
					{
						XSLEasy.logException(ex);
					} catch (PartInitException ex)
					{
						XSLEasy.logException(ex);
					} catch (CoreException ex)
					{
						XSLEasy.logException(ex);
					} finally{
						// is is still null here if decoding or opening the URL failed before the
						// stream was assigned.
						Utils.closeStream(is);
					}
				}
			});
				
		}

		/**
		 * @return 
		 */ 
		public Browser getBrowser()
		{ 
			return browser;
		}

		/**
		 * @param browser
		 */
		public void setBrowser(Browser browser)
		{
			this.browser = browser;
		}

		/**
		 * Sets Focus
		 */
		public void setFocus(){
			// This needs createPartControl to have run first, since browser is set only there or
			// by setBrowser.
			browser.setFocus();
		}
}
