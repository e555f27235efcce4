/*
 * Editor part that shows its input in an embedded browser and never has changes to save. init
 * copies the site and input and takes the part name and tooltip from the input; createPartControl
 * then loads the input's URI when it is a URI input, otherwise the browser stays blank. close asks
 * the page to close this editor later on the UI thread.
 */
package de.lanritro.xe.standalone.editors;

import de.lanritro.common.CommonActivator;
import de.lanritro.xe.standalone.StandaloneActivator;

import java.net.MalformedURLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class XEBrowser extends EditorPart {
	private Browser browser;
	public static final String ID="de.lanritro.xe.standalone.browser";
	public static final int BROWSER_NATIVE = 0;
	public static final int BROWSER_MOZILLA = SWT.MOZILLA; // If the Mozilla
	// XULRunner runtime
	// is required

	public void close(final boolean save) {
		// asyncExec runs the close after the current event is handled and may be called from any
		// thread; save is passed on unchanged to closeEditor.
		getSite().getShell().getDisplay().asyncExec( 
    			new Runnable() { 
    			public void run() { 
    			getSite().getPage().closeEditor(XEBrowser.this, save);
    			} 
    			});
	}

	public void setImage(Image image) {
		setTitleImage(image);
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite composite=new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		browser = new Browser(composite, SWT.NONE );
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));
		// A URI with no URL form throws MalformedURLException, which is logged and leaves the
		// browser empty.
		try {
			if(getEditorInput() instanceof IURIEditorInput) 
				browser.setUrl(((IURIEditorInput)getEditorInput()).getURI().toURL().toString());
		} catch (MalformedURLException e) {
			StandaloneActivator.logException(e);
		}
		CommonActivator.helpSystem.setHelp(parent, "de.lanritro.xe.help.help_XEBrowser");
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	public Browser getBrowser() {
		return browser;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// These setters are needed here because EditorPart leaves init to its subclasses.
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	public void refreshInput(IEditorInput editorInput) {
		// Only the stored input changes; the browser keeps the page loaded in createPartControl.
		setInput(editorInput);
	}

	@Override
	public void setFocus() {
	}

}
