package de.lanritro.xe.ui.dialogs;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.osgi.framework.Bundle;

public class ChangeLogDialog extends Dialog {
	private final String productInfo;
	private final String copyRightinfo;


	public ChangeLogDialog(Shell parentShell, String productInfo, String copyRightinfo) {
		super(parentShell);		
		this.productInfo = productInfo;
		this.copyRightinfo = copyRightinfo;
	}


	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(CommonMessages.ChangeLogDialog_changelog);
		// Fixed shell size; the change log area below asks for 670 by 280 pixels inside it.
		shell.setSize(720,540);
		shell.setImage(CommonIcon.XSL_EASY_ICON.getImage());
	}



	public Control createDialogArea(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Label productInfoLabel = new Label(composite, SWT.NONE);		
		productInfoLabel.setText(productInfo);
		
		Label productLogo = new Label(composite, SWT.NONE);			
		GridData gd = new GridData(SWT.RIGHT, SWT.FILL, true,true);
		gd.verticalSpan = 5;
		productLogo.setImage(CommonIcon.XSL_EASY_LOGO.getImage());
		productLogo.setLayoutData(gd);

		Link link = new Link(composite, SWT.NONE);
		link.setText("<a>www.vendor.example</a>"); //$NON-NLS-1$
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A failure to open the browser or to build the URL is only logged; the dialog
				// stays open and the user sees no message.
				try {
					IWebBrowser browser= PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
					URL url = new URL("http://www.vendor.example");	  //$NON-NLS-1$
					browser.openURL(url);
				} catch (PartInitException pie) {
					CommonActivator.logException(pie);
				} catch (MalformedURLException mue){
					CommonActivator.logException(mue);
				}
			}
		});
		
		Label copyrightInfo = new Label(composite, SWT.NONE);			
		copyrightInfo.setText(copyRightinfo);

		Label changeLogLabel = new Label(composite, SWT.NONE);					
		// The leading newline puts a blank line above the heading.
		changeLogLabel.setText("\n "+CommonMessages.ChangeLogDialog_changelog);  //$NON-NLS-1$
		final Font font = new Font(null, "Calibri", 14, SWT.NONE); //$NON-NLS-1$
		changeLogLabel.setFont(font);
		// The font is released with its label.
		changeLogLabel.addDisposeListener(e -> font.dispose());
		
		Text content = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		content.setText(readReleaseNote());
		// Spans both columns so the change log takes the full width under the labels and logo.
		gd = new GridData(GridData.FILL,  GridData.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.widthHint = 670;
		gd.heightHint = 280;

		// Estimated text height. For example, 25 lines at 14 pixels is 350, which is above the
		// 280-pixel hint, so the scroll bar is shown; 10 lines (140) hide it.
		int contentHeight = content.getLineCount() *content.getLineHeight();		
		content.getVerticalBar().setVisible(contentHeight> gd.heightHint);

		content.setLayoutData(gd);

		return composite;
	}

	/**
	 * Loads ChangeLog.txt from this plugin's bundle and decodes it as UTF-8; on IOException the
	 * error is logged and null is returned.
	 */
	private String readReleaseNote(){
		InputStream is = null;
		String result = null;

		try {
			Bundle bundle = XSLEasy.getDefault().getBundle();
			URL releaseNoteURL = bundle.getResource("ChangeLog.txt"); //$NON-NLS-1$				

			is = releaseNoteURL.openStream();
			result = Utils.readInputStream(is, "UTF-8"); //$NON-NLS-1$
		} 
		catch (IOException e) {
			CommonActivator.logException(e);
		}
		finally{
			// Runs on both success and failure, so the stream is handed to Utils.closeStream
			// either way.
			Utils.closeStream(is);
		}

		return result;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a default OK button, so Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID,	IDialogConstants.OK_LABEL, true);		
	}
}
