/*
 * Edits a launch configuration's "XSLTStylesheetParameters" attribute as a two-column name/value
 * table. createControl builds the viewer and buttons, so it must run before initializeFrom or any
 * handler touches tableViewer. initializeFrom copies the stored map into a new HashMap that
 * becomes the viewer input. The add, edit and remove handlers then change that one map in place
 * and refresh the viewer, and performApply writes it back. Button enablement is recomputed from
 * the table selection after each change.
 */
package de.lanritro.xe.launcher;

import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ParametersTab extends AbstractLaunchConfigurationTab {
	Button btnAddParameter;
	Button btnEditParameter;
	Button btnRemoveParameter;
	TableViewer tableViewer;
	
	/**
	 * One listener instance serves the table and all three buttons, dispatching on the event
	 * source. A table selection only recomputes button states, while a button press runs that
	 * button's handler.
	 */
	class TransformationParametersTabListener extends SelectionAdapter implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			updateLaunchConfigDialog();
		}
		
		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			if(source == tableViewer.getTable() || source == tableViewer) {
				setParametersButtonsEnableState();
			} else if(source == btnAddParameter) {
				handleParametersAddButtonSelected();
			} else if(source == btnEditParameter) {
				handleParametersEditButtonSelected();
			} else if(source == btnRemoveParameter) {
				handleParametersRemoveButtonSelected();
			}
		}
	}
		
	private final TransformationParametersTabListener tabListener = new TransformationParametersTabListener();
	
	void updateLaunchConfigDialog() {
		updateLaunchConfigurationDialog();
	}
	
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout topLayout = new GridLayout();
		comp.setLayout(topLayout);
		
		//Parameters
		Composite parametersComp = new Composite(comp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		parametersComp.setLayoutData(gd);
		GridLayout parametersLayout = new GridLayout();
		parametersLayout.numColumns = 2;
		parametersLayout.marginHeight = 0;
		parametersLayout.marginWidth = 0;
		parametersComp.setLayout(parametersLayout);
		Label parameterLabel = new Label(parametersComp, SWT.NONE);
		parameterLabel.setText(CommonMessages.ParametersTab_Parameters);
		gd = new GridData();
		gd.horizontalSpan = 2;
		parameterLabel.setLayoutData(gd);
		tableViewer = new TableViewer(parametersComp);
		Table parametersTable = tableViewer.getTable();
		gd = new GridData(GridData.FILL_BOTH);
		parametersTable.setLayoutData(gd);
		TableColumn column1 = new TableColumn(parametersTable, SWT.NONE);
		column1.setText(CommonMessages.ParametersTab_Name);
		TableColumn column2 = new TableColumn(parametersTable, SWT.NONE);
		column2.setText(CommonMessages.ParametersTab_Value);
		// Two equal weights split the table width evenly between the name and value columns.
		TableLayout tableLayout = new TableLayout();
		parametersTable.setLayout(tableLayout);
		tableLayout.addColumnData(new ColumnWeightData(100));
		tableLayout.addColumnData(new ColumnWeightData(100));
		parametersTable.setHeaderVisible(true);
		parametersTable.setLinesVisible(true);
		parametersTable.addSelectionListener(tabListener);
		// Button states are recomputed before the check, so a double-click opens the edit dialog
		// only when exactly one row is selected.
		parametersTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				setParametersButtonsEnableState();
				if(btnEditParameter.isEnabled()) {
					handleParametersEditButtonSelected();
				}
			}
		});
		// The viewer's elements are the keys of the input map, so each row is identified by its
		// parameter name. The cast assumes the input is the Map<String, String> set by
		// initializeFrom.
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				Map<String, String> params = (Map<String, String>)inputElement;
				return params.keySet().toArray();
			}
			
			public void dispose() {
				//no resources to clean up
			}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				//no actions on input changed
			}
		});
		tableViewer.setLabelProvider(new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			
			// Column 0 shows the key. Any other column looks the key up in the current input map,
			// and a null value yields null text.
			public String getColumnText(Object element, int columnIndex) {
				if(columnIndex == 0) {
					return element.toString();
				} 
				//value
				else {
					String key = (String)element;
					Map<String, String> params = (Map<String, String>)tableViewer.getInput();
					Object object = params.get(key);
					if(object != null) {
						return object.toString();
					}
				}
				return null;
			}
			public void addListener(ILabelProviderListener listener) {
				//no listener
			}
			
			public void dispose() {
				//nothing to dispose
			}
			
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			
			public void removeListener(ILabelProviderListener listener) {
				//is not added
				
			}
		});
		// The default comparator sorts rows by the key text, so the table order does not depend on
		// HashMap iteration order.
		tableViewer.setComparator(new ViewerComparator());
		
		Composite envButtonComp = new Composite(parametersComp, SWT.NONE);
		GridLayout envButtonLayout = new GridLayout();
		envButtonLayout.marginHeight = 0;
		envButtonLayout.marginWidth = 0;
		envButtonComp.setLayout(envButtonLayout);
		// The button column sticks to the top of its cell and fills the cell's width, so the three
		// buttons line up beside the table.
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL);
		envButtonComp.setLayoutData(gd);
		btnAddParameter = createPushButton(envButtonComp, CommonMessages.ParametersTab_AddButtonLabel, null);
		btnAddParameter.addSelectionListener(tabListener);
		btnEditParameter = createPushButton(envButtonComp, CommonMessages.ParametersTab_EditButtonLabel, null);
		btnEditParameter.addSelectionListener(tabListener);
		btnRemoveParameter = createPushButton(envButtonComp, CommonMessages.ParametersTab_RemoveButtonLabel, null);
		btnRemoveParameter.addSelectionListener(tabListener);
		
		Dialog.applyDialogFont(parent);
	}
	
	public String getName() {
		return CommonMessages.ParametersTab_TabName;
	}
	
	public Image getImage() {
		return CommonIcon.VARIABLE.getImage();
	}
	
	
	/**
	 * Stores the viewer's current input map under the same attribute name that initializeFrom
	 * reads.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("XSLTStylesheetParameters", (Map<String, String>)tableViewer.getInput()); //$NON-NLS-1$
	}
	
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Copying into a fresh map means edits in the table never change the map returned by the
		// configuration. If the attribute is absent or reading it fails, the table starts empty.
		Map<String, String> input = new HashMap<>();
		try {
			//the cast of null selects the Map overload of getAttribute
			Map<String, String> params = configuration.getAttribute("XSLTStylesheetParameters", (Map<String, String>)null); //$NON-NLS-1$
			if(params != null) {
				input.putAll(params);
			}
		} catch (CoreException e) {
			XSLEasy.logException(e);
		}
		tableViewer.setInput(input);
	}
	
	
	void handleParametersAddButtonSelected() {			
		// The add dialog starts with an empty name and value. Passing a null key means
		// openNewParameterDialog's remove(null) finds nothing, so only the new pair is put.
		NameValuePairDialog dialog = new NameValuePairDialog(getShell(), CommonMessages.ParametersTab_AddDialogTitle, new String[] {CommonMessages.ParametersTab_Name, CommonMessages.ParametersTab_Value}, new String[] {"", ""});			 //$NON-NLS-1$
		openNewParameterDialog(dialog, null);
		// Refreshes button states after the dialog, whether it was confirmed or cancelled.
		setParametersButtonsEnableState();
	}
	
	/**
	 * This relies on exactly one row being selected, which setParametersButtonsEnableState
	 * guarantees by enabling Edit only then. The old key is passed on so that a rename removes the
	 * old entry.
	 */
	void handleParametersEditButtonSelected() {
		IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
		String key = (String)selection.getFirstElement();
		Map<String, String> params = (Map<String, String>)tableViewer.getInput();
		String value = params.get(key);
		NameValuePairDialog dialog = new NameValuePairDialog(getShell(), CommonMessages.ParametersTab_EditDialogTitle, new String[] {CommonMessages.ParametersTab_Name, CommonMessages.ParametersTab_Value}, new String[] {key, value}); 
		openNewParameterDialog(dialog, key);
	}
	
	void handleParametersRemoveButtonSelected() {
		IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
		// Removes every selected key from the input map before a single refresh. After the refresh
		// nothing is selected, so Edit and Remove become disabled, and the dialog is told the tab
		// changed.
		for(Object element : selection.toArray()) {
			String key = (String)element;
			Map<String, String> params = (Map<String, String>)tableViewer.getInput();
			params.remove(key);
		}
		tableViewer.refresh();
		setParametersButtonsEnableState();
		updateLaunchConfigurationDialog();
	}
	
	
	/**
	 * With 0 rows selected, Edit and Remove are off. With 1 row, both are on. With 2 or more rows,
	 * only Remove is on. Add is always on.
	 */
	void setParametersButtonsEnableState() {
		IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
		int selectCount = selection.size();
		if(selectCount < 1) {
			btnEditParameter.setEnabled(false);			
			btnRemoveParameter.setEnabled(false);			
		} else {
			btnRemoveParameter.setEnabled(true);			
			if(selectCount == 1) {				
				btnEditParameter.setEnabled(true);				
			} else {
				btnEditParameter.setEnabled(false);				
			}
		}
		btnAddParameter.setEnabled(true);
	}
	
	/**
	 * Cancelling the dialog returns without touching the map or the dialog state.
	 */
	private void openNewParameterDialog(NameValuePairDialog dialog, String key) {
		if(dialog.open() != IDialogConstants.OK_ID) {
			return;
		}
		String[] nameValuePair = dialog.getNameValuePair();
		Map<String, String> params = (Map<String, String>)tableViewer.getInput();
		// Only a renamed or new key can overwrite another parameter.
		if(!nameValuePair[0].equals(key) && params.containsKey(nameValuePair[0])) {
			// The question names the clashing parameter, and "Yes" (index 0) is the default
			// button. For example, renaming "a" to "b" while "b" exists asks here, but saving "a"
			// unchanged does not.
			MessageDialog md = new MessageDialog(getShell(), CommonMessages.ParametersTab_MessageDialogTitle, null, MessageFormat.format(CommonMessages.ParametersTab_MessageDialogMessage, nameValuePair[0]), MessageDialog.QUESTION, new String[] {CommonMessages.ParametersTab_Yes, CommonMessages.ParametersTab_No}, 0); 
			md.open();
			if(md.getReturnCode() == 1) { //index of "No"
				return;
			}
		}
		// Removing the old key first keeps a rename from leaving a stale row. For example,
		// renaming x to y with y already present, confirmed with Yes, removes x and then put
		// replaces y's value, leaving one row y.
		params.remove(key);
		params.put(nameValuePair[0], nameValuePair[1]);
		// After the refresh re-reads the keys, updateLaunchConfigurationDialog lets the dialog
		// notice the change so it can be applied.
		tableViewer.refresh();
		updateLaunchConfigurationDialog();
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		//no defaults for parameters tab
	}
	
}
