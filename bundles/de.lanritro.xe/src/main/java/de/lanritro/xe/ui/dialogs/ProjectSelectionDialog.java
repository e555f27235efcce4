/*
 * Lets the user pick one workspace project, listing only projects that hold a .xep file directly
 * at their top level. The tree's input is the workspace root: ProjectContentProvider turns it into
 * that project list, and ProjectLabelProvider supplies names and open or closed icons. The OK
 * button tracks whether something is selected, and a double-click on a project acts as OK.
 * okPressed stores the project's full path for getResult.
 */
package de.lanritro.xe.ui.dialogs;

import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for selecting a workspace project that contains pipeline (.xep) files.
 */
public class ProjectSelectionDialog extends Dialog {

	/* package */class ProjectContentProvider implements ITreeContentProvider {
		public void dispose() {
		}

		/**
		 * Only the workspace root has children; any other element gets null, so projects show as
		 * leaves.
		 */
		public Object[] getChildren(Object parentElement) {

			if (parentElement instanceof IWorkspaceRoot) {
				IProject[] projects = ((IWorkspaceRoot) parentElement).getProjects();
				List<IProject> projectWithPipelines = new ArrayList<IProject>();

				for (IProject project : projects) {

					try {
						// Scans only the project's direct members, not subfolders, so a project
						// whose .xep files all sit in folders is left out.
						for (IResource res : project.members(IContainer.INCLUDE_PHANTOMS)) {

							if (res instanceof IFile) {
								String extension = ((IFile) res).getFileExtension();
								// The match ignores case, so "XEP" also counts; the break adds
								// each project at most once.
								if ("xep".equalsIgnoreCase(extension)) { //$NON-NLS-1$
									projectWithPipelines.add(project);
									break;
								}
							}
						}
					} catch (CoreException e) {
						XSLEasy.logException(e);
					}

				}

				return projectWithPipelines.toArray();
			}
			return null;
		}

		public Object[] getElements(Object inputElement) {
			// The top-level elements of the root input are its children, the filtered project
			// list.
			return getChildren(inputElement);
		}

		public Object getParent(Object element) {
			// Projects report the workspace root as their parent, matching the input set in
			// initViewer.
			if (element instanceof IProject) {
				return ResourcesPlugin.getWorkspace().getRoot();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			return (element instanceof IWorkspaceRoot);
		}

		public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
		}
	}

	/* package */class ProjectLabelProvider extends LabelProvider {
		public Image getImage(Object element) {
			if (element instanceof IProject) {
				// Open and closed projects get the matching shared workbench project icons; other
				// elements get no image.
				return ((IProject) element).isOpen() ? ProjectSelectionDialog.sharedImages.getImage(ISharedImages.IMG_OBJ_PROJECT)
						: ProjectSelectionDialog.sharedImages.getImage(ISharedImages.IMG_OBJ_PROJECT_CLOSED);
			}
			return null;
		}

		public String getText(Object element) {
			if (element != null && element instanceof IProject) {
				return ((IProject) element).getName();
			}
			// Non-project elements fall back to toString, and null gets an empty label.
			return (element == null) ? "" : element.toString(); //$NON-NLS-1$
		}
	}

	/**
	 * Fetched once when the class loads, so the workbench must already be running by then.
	 */
	static ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
	private TreeViewer viewer;
	private IPath result = null;
	/**
	 * Preselected in the tree when not null; it also decides whether OK starts enabled.
	 */
	private IProject defaultProject;

	/**
	 * Create a new project selection dialog on the given parent shell
	 * 
	 * @param parentShell
	 *            the parent shell
	 */

	public ProjectSelectionDialog(Shell parentShell, IProject project) {
		super(parentShell);
		this.defaultProject = project;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(CommonMessages.ProjectSelectionDialog_projects);
		shell.setSize(360, 480);
		shell.setImage(CommonIcon.XSL_EASY_ICON.getImage());
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Buttons are created after the dialog area, so the preselection can't enable OK through
		// the listener; this line sets the starting state from defaultProject instead.
		getButton(IDialogConstants.OK_ID).setEnabled(defaultProject != null);
	}

	/**
	 * Creates the dialog area holding the project tree.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		GridData child = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(child);
		composite.setFont(parent.getFont());

		initViewer(composite);
		return composite;
	}

	/**
	 * Returns the selected path or <code>null</code> if none. This is a handle-only path.
	 * 
	 * @return the selected path, or <code>null</code> if none
	 */
	public IPath getResult() {
		return result;
	}

	/**
	 * Initialize the viewer.
	 * 
	 */
	protected void initViewer(Composite composite) {
		// SINGLE limits the tree to one selected item, so getFirstElement covers the whole
		// selection.
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		viewer = new TreeViewer(new Tree(composite, style));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		gd.minimumHeight = 300;

		viewer.getControl().setLayoutData(gd);
		viewer.setContentProvider(new ProjectContentProvider());
		viewer.setLabelProvider(new ProjectLabelProvider());
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

		if (defaultProject != null) {
			// Done before the selection listener below is added; the OK button doesn't exist yet,
			// so the listener would find no button.
			viewer.setSelection(new StructuredSelection(defaultProject));
		}

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// OK is enabled for any non-empty selection; since the tree holds only projects,
				// that means a project is selected.
				getButton(IDialogConstants.OK_ID).setEnabled(!event.getSelection().isEmpty());
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();

				Object o = selection.getFirstElement();
				// Double-clicking a project confirms at once, through the same path as OK.
				if (o instanceof IProject) {
					okPressed();
				}
			}
		});

	}

	protected Button getButton(int id) {
		return super.getButton(id);
	}

	protected void okPressed() {
		ISelection selection = viewer.getSelection();
		// Leaves result unchanged (null, or the value given to setResult) when no project is
		// selected; selecting project "demo" gives the path "/demo".
		if (selection != null && selection instanceof StructuredSelection) {
			Object o = ((StructuredSelection) selection).getFirstElement();
			if (o instanceof IProject) {
				result = ((IProject) o).getFullPath();
			}
		}
		// Closes the dialog with the OK return code after result is set.
		super.okPressed();
	}

	/**
	 * Sets the result path.
	 * 
	 * @param result
	 *            the path to use as result.
	 */
	public void setResult(IPath result) {
		// A preset value survives okPressed only if no project is selected at that point.
		this.result = result;
	}
}
