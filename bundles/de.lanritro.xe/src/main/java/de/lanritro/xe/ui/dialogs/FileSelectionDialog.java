/*
 * Turns XETitleAreaDialog into a file picker: a tree of workspace resources is narrowed by a file
 * type chosen in a combo, and picking a file copies its name into the read-only name field. A
 * double-click runs handleSelectEvent, which marks the dialog complete only when a file is
 * selected. okPressed then records that file's full path, location and name and closes the dialog.
 * Double-clicking a folder toggles its expansion instead.
 */
package de.lanritro.xe.ui.dialogs;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FileSelectionDialog extends XETitleAreaDialog {

	/**
	 * When false, the file-type combo is created disabled, which fixes the filter; set it before
	 * the dialog area is built.
	 */
	protected boolean fileTypeChangeable = true;
	protected Combo fileType;
	protected Label typeLabel;	
	/**
	 * Items of the type combo, read once when the dialog is constructed.
	 */
	String[] filterNames = FileFilter.getNames();
	/**
	 * If set before createDialogArea runs, the whole tree starts expanded.
	 */
	private boolean expandAll;
	
	public FileSelectionDialog(Shell parentShell) {
		super(parentShell);
		setDialogTitle(CommonMessages.FileSelectionDialog_browse_navigator);
	}
	

	public boolean isExpandAll() {
		return expandAll;
	}


	public void setExpandAll(boolean expandAll) {
		this.expandAll = expandAll;
	}


	/**
	 * 
	 * @return   fileTypeCombo
	 */
	public Combo getFileTypeCombo()		{
		return fileType;
	}
	

	public boolean isFileTypeChangeable() {
		return fileTypeChangeable;
	}


	public void setFileTypeChangeable(boolean fileTypeChangeable) {
		this.fileTypeChangeable = fileTypeChangeable;
	}


	/**
	 * Shows the preset name, if any, and starts the dialog incomplete until a file is picked.
	 */
	protected void initializeControls(){
		if(originalName!=null){
			fileText.setText(originalName);			
		}
		setDialogComplete(false);
	}

	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		
		viewer.addFilter(new ViewerFilter() {			
			public boolean select(Viewer aViewer, Object parentElement, Object element) {
				String filterExt = null;					
				
				// With no filter, every element is shown.
				if(filter != null){
					// Strips the glob prefix, so "*.xsl" becomes "xsl" for comparison with
					// IFile.getFileExtension.
					filterExt = filter.getExtension().replace("*.","");//$NON-NLS-1$//$NON-NLS-2$
					if (element instanceof IFile) {	
						IFile file = (IFile) element; 
						String ext = file.getFileExtension();

						// Files without an extension pass, and so does every file under the
						// all-files filter; only files with a different extension are hidden.
						// Folders and projects are never filtered out.
						if (ext != null && !ext.isEmpty() && !filter.equals(FileFilter.ALL_FILES)) {
							return ext.equals(filterExt);
						}						
					} 
				}
				
				return true;
			}
		}); 
				
		viewer.addDoubleClickListener(new IDoubleClickListener() {			
			public void doubleClick(DoubleClickEvent event) {				
				// handleSelectEvent runs first, so the name field and completion state match the
				// clicked element.
				Object selection = ((StructuredSelection) event.getSelection()).getFirstElement();				
				handleSelectEvent(selection);			

				boolean folder = selection instanceof IFolder;
						
				// A file that validates closes the dialog; a folder closes it only if validatePage
				// also passes while "Folder" is the chosen type. Any other folder double-click
				// toggles it: an expanded folder collapses fully, and a collapsed one opens one
				// level.
				if ((!folder && validatePage()) || 
					 (folder && validatePage() && fileType.getText().equals("Folder"))) { //$NON-NLS-1$
					okPressed();
				}
				else if (folder) {					
					boolean isExpanded = viewer.getExpandedState(selection);
					
					if (isExpanded) 
						viewer.collapseToLevel(selection, TreeViewer.ALL_LEVELS);
					else
						viewer.expandToLevel(selection, 1);
				}
			}
		});

		// The name field only mirrors the tree selection and can't be typed into.
		fileText.setEnabled(false);
		typeLabel = new Label(getFileComposite(), SWT.NONE);
		typeLabel.setText("File &type:"); //$NON-NLS-1$

		fileType = new Combo( getFileComposite(), SWT.BORDER);
		fileType.setLayoutData(new GridData(GridData.FILL_BOTH));
		fileType.setItems(filterNames);
		
		if(filter!=null) fileType.setText(filter.getName());
		
		fileType.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// Re-resolves the filter from the combo text and refreshes the tree so the
				// ViewerFilter above runs again.
				filter = FileFilter.getFileFilter(fileType.getText());
				viewer.refresh();
			}
		});
		fileType.setEnabled(isFileTypeChangeable());

		if (isExpandAll()) {
			viewer.expandAll();
		}
		
		return parentComposite;
	}

	protected void handleSelectEvent(Object selection){
		// Completion follows validatePage, that is, whether the first selected tree element is a
		// file.
		setDialogComplete(validatePage());	
		
		if(selection instanceof IFile){
			fileText.setText(((IFile) selection).getName());					
		} else if (selection instanceof IFolder) { 
			// Folder and project names fill the field only under the FOLDER filter; otherwise the
			// field keeps its previous text.
			if (getFilter() != null && getFilter().getName().equals(FileFilter.FOLDER.getName())) {
				fileText.setText(((IFolder) selection).getName());				
			}
		}  else if (selection instanceof IProject) {
			if (getFilter() != null) {
				if (getFilter().getName().equals(FileFilter.FOLDER.getName())) {
					fileText.setText(((IProject) selection).getName());
				}
			}
		}
	}
		
	protected void okPressed() {		
		// Casts the first selected element to IFile; the double-click path calls this only after
		// validatePage has found a file selected.
		IFile file = (IFile) ((TreeSelection)viewer.getSelection()).getFirstElement();		
		
		result = file.getFullPath();
		location = file.getLocation();
		nameResult = file.getName();
		
		close();
	}
	/**
	 * True only when the first selected element is an IFile; an empty selection gives null and
	 * therefore false.
	 */
	protected boolean validatePage() {		
		Object selected = ((StructuredSelection)viewer.getSelection()).getFirstElement();
		return selected instanceof IFile;
	}	
}
