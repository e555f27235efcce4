package de.lanritro.xe.launcher;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xslteditor.core.actions.ExtensionFilter;
import de.lanritro.xslteditor.core.model.DocType;
import de.lanritro.xslteditor.core.validators.SelectionStatusValidator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Provides the user interface for the main tab
 *
 */
public class MainTab extends AbstractLaunchConfigurationTab {

	private static final String ALL_FILES_EXTENSION = "*.*"; //$NON-NLS-1$
	private static final String XML_EXTENSION = "*.xml"; //$NON-NLS-1$
	private static final String XSLT_FILTER = "xslt"; //$NON-NLS-1$
	private static final String XSL_FILTER = "xsl"; //$NON-NLS-1$
	Text txtXMLInputPath;
	Text txtXSLTStylesheetPath;
	private Text txtVMArguments;
	Button btnBrowseFileSystem;
	Button btnBrowseWorkspaceForXML;
	Button btnBrowseWorkspaceForXSLT;
	private Combo cmbXSLTProcessor;

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		// The control is registered first so listeners can reach the shell through getControl().
		setControl(comp);
		comp.setLayout(new GridLayout());

		// Group 1 (XML Input)
		Group group = new Group(comp, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(CommonMessages.MainTab_XMLGroupName);

		Label lblLocation = new Label(group, SWT.NONE);
		lblLocation.setText(CommonMessages.MainTab_LabelText);

		txtXMLInputPath = new Text(group, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		txtXMLInputPath.setLayoutData(gd);
		txtXMLInputPath.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigDialog();
			}
		});

		Composite buttons = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttons.setLayout(layout);

		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		// Spanning both columns puts the buttons on their own row, right-aligned under the label
		// and text field.
		gd.horizontalSpan = 2;
		buttons.setLayoutData(gd);

		btnBrowseFileSystem = new Button(buttons, SWT.PUSH);
		btnBrowseFileSystem.setText(CommonMessages.MainTab_FileButtonText);
		btnBrowseFileSystem.setLayoutData(new GridData());
		btnBrowseFileSystem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source == btnBrowseFileSystem) { // XML
					FileDialog dialog = new FileDialog(getControl().getShell());
					// Set the initial filter path according to anything they've selected or typed in
					dialog.setFilterPath(txtXMLInputPath.getText().trim());
					dialog.setFilterExtensions(new String[] { XML_EXTENSION, ALL_FILES_EXTENSION });
					dialog.setText(CommonMessages.MainTab_DialogText);
					String result = dialog.open();
					if (result != null) {
						txtXMLInputPath.setText(result);
					}
				}
			}
		});

		btnBrowseWorkspaceForXML = new Button(buttons, SWT.PUSH);
		btnBrowseWorkspaceForXML.setText(CommonMessages.MainTab_WorkspaceButtonTextXML);
		btnBrowseWorkspaceForXML.setLayoutData(new GridData());
		btnBrowseWorkspaceForXML.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source == btnBrowseWorkspaceForXML) { // XML
					chooseFileFromWorkspace(CommonActivator.getPluginWorkspace().getRoot(), CommonMessages.MainTab_DialogTitleXML, CommonMessages.MainTab_DialogMessageXML,
							txtXMLInputPath);
				}
			}
		});

		// Group 2 (XSL/XSLT Stylesheet)
		group = new Group(comp, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(CommonMessages.MainTab_XSLGroupName);

		lblLocation = new Label(group, SWT.NONE);
		lblLocation.setText(CommonMessages.MainTab_LabelText);

		txtXSLTStylesheetPath = new Text(group, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		txtXSLTStylesheetPath.setLayoutData(gd);
		txtXSLTStylesheetPath.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigDialog();
			}
		});

		buttons = new Composite(group, SWT.NONE);
		// One column here because this row holds only the workspace button, unlike the two-button
		// XML row.
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttons.setLayout(layout);

		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.horizontalSpan = 2;
		buttons.setLayoutData(gd);

		btnBrowseWorkspaceForXSLT = new Button(buttons, SWT.PUSH);
		btnBrowseWorkspaceForXSLT.setText(CommonMessages.MainTab_WorkspaceButtonTextXSLT);
		btnBrowseWorkspaceForXSLT.setLayoutData(new GridData());
		btnBrowseWorkspaceForXSLT.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source == btnBrowseWorkspaceForXSLT) { // XSLT
					chooseFileFromWorkspace(CommonActivator.getPluginWorkspace().getRoot(), CommonMessages.MainTab_DialogTitleXSLT, CommonMessages.MainTab_DialogMessageXSLT,
							txtXSLTStylesheetPath);
				}
			}
		});

		//	 Group 3 (XSLT Processor Selection)
		group = new Group(comp, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(CommonMessages.MainTab_XSLTProcessor);

		Label lblXSLTProcessor = new Label(group, SWT.NONE);
		lblXSLTProcessor.setText(CommonMessages.MainTab_Processor);
		cmbXSLTProcessor = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbXSLTProcessor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Keep these indices stable, since XSLTProcessorID in saved configurations refers to them.
		cmbXSLTProcessor.add(CommonMessages.MainTab_BuiltIn, 0);
		cmbXSLTProcessor.add(CommonMessages.MainTab_Saxon, 1);
		cmbXSLTProcessor.select(0);
		// A read-only combo fires this on every selection change, which refreshes the dialog's
		// dirty and valid state.
		cmbXSLTProcessor.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigDialog();
			}
		});

		// Group 4 (VM Arguments)
		group = new Group(comp, SWT.NONE);
		group.setLayout(new GridLayout());
		// FILL_BOTH lets the VM arguments box take the remaining height of the tab.
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setText(CommonMessages.MainTab_VMArgumentsGroupName);

		// Multi-line input is allowed. Only leading and trailing white space is dropped on save.
		txtVMArguments = new Text(group, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 400;
		txtVMArguments.setLayoutData(gd);
		txtVMArguments.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigDialog();
			}
		});
	}

	@Override
	public String getName() {
		return CommonMessages.MainTab_TabName;
	}

	@Override
	public Image getImage() {
		return CommonIcon.XSLT.getImage();
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			txtXMLInputPath.setText(config.getAttribute("XMLInputPath", "")); //$NON-NLS-1$ //$NON-NLS-2$
			txtXSLTStylesheetPath.setText(config.getAttribute("XSLTStylesheetPath", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// A missing attribute selects index 0, the built-in processor.
			cmbXSLTProcessor.select(config.getAttribute("XSLTProcessorID", 0)); //$NON-NLS-1$
			txtVMArguments.setText(config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			// If reading fails, the fields already set keep their values and the rest keep their
			// previous contents.
			XSLEasy.logException(e);
		}
	}

	void updateLaunchConfigDialog() {
		updateLaunchConfigurationDialog();
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("XMLInputPath", txtXMLInputPath.getText()); //$NON-NLS-1$
		config.setAttribute("XSLTStylesheetPath", txtXSLTStylesheetPath.getText()); //$NON-NLS-1$
		// The processor is saved as the combo index, not its label. Index 0 is built-in and 1 is
		// Saxon, from the add order in createControl. Reordering those items changes the meaning
		// of saved configurations.
		config.setAttribute("XSLTProcessorID", cmbXSLTProcessor.getSelectionIndex()); //$NON-NLS-1$
		// A blank or whitespace-only field is stored as null rather than "", matching what
		// setDefaults writes.
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, getAttributeValueFrom(txtVMArguments));
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Obtain the currently selected stylesheet resource, if any
		IFile file = Helper.getSelectedResource();

		// With no selected resource, the configuration is left without any attributes.
		// initializeFrom then falls back to its defaults.
		if (file == null) {
			return;
		}

		String extension = file.getFileExtension();
		// The constants are on the left because getFileExtension can return null for a file
		// without an extension.
		if (XSL_FILTER.equalsIgnoreCase(extension) || XSLT_FILTER.equalsIgnoreCase(extension)) {
			// generateName keeps the new name distinct from existing launch configurations.
			String configName = getLaunchConfigurationDialog().generateName(file.getName());
			config.rename(configName);
			// The workspace full path always starts with a separator, so substring(1) keeps a
			// workspace-relative path, e.g. "/proj/style.xsl" becomes "proj/style.xsl".
			// chooseFileFromWorkspace stores paths the same way.
			config.setAttribute("XSLTStylesheetPath", file.getFullPath().toOSString().substring(1)); //$NON-NLS-1$
			config.setAttribute("XMLInputPath", Helper.getXMLInputPath(file)); //$NON-NLS-1$
			// use built-in XSLT processor on default
			config.setAttribute("XSLTProcessorID", 0); //$NON-NLS-1$
			// no VM arguments on default
			config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, (String) null);
		}
	}

	/**
	 * Get the contents of a text field, trimming white space. If the result is
	 * the empty string, return null.
	 *
	 * @param text
	 *            text widget being interrogated
	 * @return the contents
	 */
	private String getAttributeValueFrom(Text text) {
		String content = text.getText().trim();
		if (content.length() > 0) {
			return content;
		}
		return null;
	}

	/**
	 * Queries the user for an XML or XSL resource from the workspace. This method is for the use of the different buttons (i.e. "Browse
	 * Workspace for XML" & "Browse Workspace for XSL") that are used to browse to resources in the workspace.
	 *
	 * @param input
	 *            Input to the dialog
	 * @param title
	 *            String Title of the dialog box
	 * @param message
	 *            String Message of the dialog box
	 * @param txt
	 *            Text object to be used to store the result of the dialog
	 */
	void chooseFileFromWorkspace(Object input, String title, String message, Text txt) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setInput(input);
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		dialog.setAllowMultiple(false);
		dialog.addFilter(new ExtensionFilter());

		// Set a validator that ensures only the file type that we're looking for can be selected
		if (title.equals(CommonMessages.MainTab_DialogTitleXSLT)) {
			dialog.setValidator(new SelectionStatusValidator(new DocType[] { DocType.XSLT }));
		} else if (title.equals(CommonMessages.MainTab_DialogTitleXML)) {
			dialog.setValidator(new SelectionStatusValidator(new DocType[] { DocType.XML }));
		}

		dialog.open();
		if (dialog.getReturnCode() == ElementTreeSelectionDialog.OK) {
			// Multiple selection is off, so an OK result is taken to hold exactly one element.
			IFile file = (IFile) dialog.getResult()[0];
			txt.setText(file.getFullPath().toOSString().substring(1));

			// If the "Browse Workspace for XSLT" button has been clicked then
			// also fill in the XML location derived from the chosen stylesheet
			// (this is just a convenience and can, of course, be overridden)
			if (title.equals(CommonMessages.MainTab_DialogTitleXSLT)) {
				// Picking a stylesheet overwrites the XML path the user already entered with one
				// derived from that stylesheet.
				txtXMLInputPath.setText(Helper.getXMLInputPath(file));
			}
		}		
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// This checks the widgets rather than launchConfig, so it reflects unsaved edits.
		// Whitespace-only paths count as empty.
		return (txtXMLInputPath.getText().trim().length() > 0 && txtXSLTStylesheetPath.getText().trim().length() > 0);
	}
}
