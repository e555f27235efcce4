/*
 * Proposes and creates the new adapter file in a folder taken from the wizard's selection or
 * resource. Each time the page is shown it sets the name to the wizard's base name, then the
 * lowest positive number no matching file in that folder uses, then the wizard's extension.
 * Initial contents come from a bundle template when one is set, otherwise from the superclass. The
 * wizard later replaces them.
 */
package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.osgi.framework.Bundle;

public class AdapterCreateWizardPage2 extends WizardNewFileCreationPage {

	private String template;
	private AdapterCreateWizard createWizard;
	protected static final String PAGE_ID = "adapterCreateWizardPage2";

	public AdapterCreateWizardPage2(IStructuredSelection selection, String message) {
		super(PAGE_ID, selection);

		// The title uses the message as given; only the description gets the lower-cased form.
		String msg = message;
		setTitle(NLS.bind(CommonMessages.CreateWizardPage2_title, msg));
		// keep messages written entirely in upper case as they are
		if (!message.equals(message.toUpperCase())) {
			// E.g. "Adapter" becomes "adapter", while "XSLT" is left alone.
			msg = message.toLowerCase();
		}
		setDescription(NLS.bind(CommonMessages.Wizard_Create_New_File, msg));
	}

	/**
	 * @see org.eclipse.ui.dialogs.WizardNewFileCreationPage#createControl(org.eclipse.swt.widgets
	 *      .Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// Cached because setVisible and getCount read the base name, extension and selection from
		// the wizard.
		this.createWizard = (AdapterCreateWizard) getWizard();

		super.createControl(parent);
		setPageComplete(validatePage());
	}

	/**
	 * Collects the numbers of files named base + digits + extension and returns the smallest
	 * positive number missing. E.g. files 1, 2 and 4 give 3, an empty folder gives 1, and no
	 * folder gives 0.
	 */
	private int getCount() {
		List<Integer> numbers = new ArrayList<Integer>();
		try {
			if (getSelectedWorkspaceFolder() == null)
				return 0;
			for (IResource resource : getSelectedWorkspaceFolder().members()) {
				if (resource instanceof IFile
						&& resource.getName().matches(
								createWizard.getBaseFileName() + "\\d+" + createWizard.getExtension())) {
					numbers.add(getCountOfFile(resource.getName()));

				}
			}
		} catch (CoreException e) {
			XSLEasy.logException(e);
		}
		int i = 1;
		while (numbers.contains(new Integer(i))) {
			i++;
		}
		return i;
	}

	/**
	 * Takes the first run of digits. The base name holds none, so this is the counter. A run
	 * beyond int range makes the Integer constructor throw NumberFormatException.
	 */
	private Integer getCountOfFile(String name) {

		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(name);
		matcher.find();
		String number = name.substring(matcher.start(), matcher.end());
		return new Integer(number);
	}

	/**
	 * Reads the named resource from the common activator's bundle, parses it with dom4j and
	 * returns the re-serialised XML as bytes in the platform default charset. A null name or a
	 * parse or read error yields null.
	 */
	private InputStream getFile(String fileName) {
		if (fileName != null) {
			CommonActivator activator = CommonActivator.getDefault();
			// load template
			Bundle bundle = activator.getBundle();

			URL templateURL = bundle.getResource(fileName);
			SAXReader reader = new SAXReader();
			InputStream is = null;
			Document document = null;
			try {
				is = templateURL.openStream();
				document = reader.read(is);
				return new ByteArrayInputStream(document.asXML().getBytes());
			} catch (DocumentException e) {
				XSLEasy.logException(e);
			} catch (IOException e) {
				XSLEasy.logException(e);
			} finally {
				Utils.closeStream(is);
			}
		}
		return null;
	}

	/**
	 * @see org.eclipse.ui.dialogs.WizardNewFileCreationPage#getInitialContents()
	 */
	@Override
	protected InputStream getInitialContents() {
		if (template != null) {
			return getFile(template);
		} else {
			return super.getInitialContents();
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Recomputed on every show, so a name typed earlier is replaced when the user goes
			// back and returns.
			setFileName(createWizard.getBaseFileName() + getCount() + createWizard.getExtension());
			setPageComplete(validatePage());
		}
		super.setVisible(visible);
	}

	/**
	 * get the current selected folder.
	 *
	 * @return the current selected folder
	 */
	private IContainer getSelectedWorkspaceFolder() {
		// Takes the selection's first element. With no selection it uses the wizard's resource
		// instead, but only when a viewer is set. A file yields its parent; any other resource is
		// cast to IContainer.
		IResource resource = null;
		IStructuredSelection selection = createWizard.getSelection();
		Object o = null;
		if (selection != null) {
			o = selection.getFirstElement();
		} else if (createWizard.getSourceViewer() != null || createWizard.getTargetViewer() != null) {
			o = createWizard.getResource();
		}
		if (o instanceof IJavaElement) {
			resource = ((IJavaElement) o).getResource();
		} else if (o instanceof IResource) {
			resource = (IResource) o;
		}
		if (resource instanceof IFile) {
			return resource.getParent();
		} else if (resource != null) {
			return (IContainer) resource;
		} else {
			return null;
		}
	}

}
