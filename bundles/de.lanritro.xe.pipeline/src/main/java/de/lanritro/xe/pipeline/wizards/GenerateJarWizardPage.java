/*
 * Builds the wizard's single page, which edits the owning GenerateJarWizard directly. The page
 * holds a tree of workspace projects that contain pipelines, a destination folder field, and a
 * checkbox with its own folder for exporting the required libraries. Each widget's listener writes
 * its value into the wizard at once through the setters, so performFinish needs nothing from the
 * page itself. The wizard's init must have run first, because createControl fills the fields from
 * the folders set there. The page is complete only while the wizard holds both a project and a
 * destination, and the error message names whichever is missing.
 */
package de.lanritro.xe.pipeline.wizards;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.pipeline.export.Exporter;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class GenerateJarWizardPage extends WizardPage {

	/**
	 * Stored under org.eclipse.swtbot.widget.key so that SWTBot UI tests can find these widgets.
	 */
	private final String SWTBOT_DESTINATION_ID = "de.lanritro.xe.pipeline.GenerateJarWizard.libExportDestText";
	private final String SWTBOT_CLASSPATH_DESTINATION_ID = "de.lanritro.xe.pipeline.GenerateJarWizard.classpathText";
	private final String SWTBOT_COPYJARSCHECK_ID = "de.lanritro.xe.pipeline.GenerateJarWizard.classpathCheckbox";
	private final String SWTBOT_DETAILSBUTTON_ID = "de.lanritro.xe.pipeline.GenerateJarWizard.detailsButton";

	private Label destinationLabel;

	Text destinationText;

	private Button destinationPush;

	Button copyJarsCheck;

	Text libraryExportDestination;

	/**
	 * Set in createControl from getWizard(); every listener on the page writes through it.
	 */
	GenerateJarWizard exportWizard;

	/**
	 * Creates a new page with the correct title and message.
	 */
	protected GenerateJarWizardPage() {
		super("de.lanritro.xe.xeexportwizardPage"); //$NON-NLS-1$
		setTitle(CommonMessages.XslEasyExportWizardPage_project_and_destination_title);
		setMessage(CommonMessages.XslEasyExportWizardPage_project_and_destination_message);
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		// addPage attaches the page to its wizard, so this cast gives the GenerateJarWizard that
		// added the page.
		exportWizard = (GenerateJarWizard) getWizard();
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: most rows hold a label, a field and a button, while wider rows span all
		// three.
		composite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);

		Label projectTreeTitleLabel = new Label(composite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		projectTreeTitleLabel.setLayoutData(gd);
		projectTreeTitleLabel.setText(CommonMessages.GenerateJarWizardPage_directories_containing_pipelines);

		createProjectTree(composite);

		// empty label
		projectTreeTitleLabel = new Label(composite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		projectTreeTitleLabel.setLayoutData(gd);

		// Must come after the project tree and before the library row: the grid places widgets in
		// creation order, and the library row needs the folders the destination area shows.
		createDestinationArea(composite);

		createCopyJarsToJRE(composite);

		setControl(composite);
	}

	/**
	 * Adds the library export rows: first the checkbox and the details button, then a label, a
	 * folder field and a browse button. The checkbox enables or disables the other four widgets
	 * and stores its state in the wizard.
	 */
	private void createCopyJarsToJRE(Composite parent) {

		// empty label
		Label emptyLabel = new Label(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		emptyLabel.setLayoutData(gd);

		copyJarsCheck = new Button(parent, SWT.CHECK);
		copyJarsCheck.setData("org.eclipse.swtbot.widget.key", SWTBOT_COPYJARSCHECK_ID);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		copyJarsCheck.setLayoutData(gd);
		copyJarsCheck.setText(CommonMessages.GenerateJarWizardPage_export_required_libs);
		// The listener below enables the dependent widgets to match the box, once at the start and
		// then on every change.
		copyJarsCheck.setSelection(exportWizard.isExportLibrary());

		final Button detailButton = new Button(parent, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		detailButton.setLayoutData(gd);
		detailButton.setText(CommonMessages.GenerateJarWizardPage_details);
		detailButton.setData("org.eclipse.swtbot.widget.key", SWTBOT_DETAILSBUTTON_ID);

		// The label for the destination textfield.
		final Label destinationLbl = new Label(parent, SWT.NONE);
		destinationLbl.setText(CommonMessages.XslEasyExportWizardPage_destination);

		libraryExportDestination = new Text(parent, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		libraryExportDestination.setLayoutData(gd);
		// Filled from the wizard, whose init points this at the same folder as the archive
		// destination.
		libraryExportDestination.setText(exportWizard.getLibraryExportDestinationFolder().getAbsolutePath());
		libraryExportDestination.setData("org.eclipse.swtbot.widget.key", SWTBOT_CLASSPATH_DESTINATION_ID);

		final Button exportDestinationButton = new Button(parent, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		exportDestinationButton.setLayoutData(gd);
		exportDestinationButton.setText(CommonMessages.GenerateJarWizardPage_browse);

		detailButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String libraryList = ""; 
				// Lists every entry of Exporter.LIBRARIES on its own line; e.g. the names a.jar
				// and b.jar give "- a.jar", a newline, "- b.jar", a newline.
				for (String library : Exporter.LIBRARIES) {
					libraryList += "- " + library + "\n";
				}
				CommonActivator.openInformation(XSLEasy.getActiveWorkbenchShell(), CommonMessages.GenerateJarWizardPage_libs,
						CommonMessages.GenerateJarWizardPage_libs_to_export + libraryList);
			}
		});

		copyJarsCheck.addSelectionListener(new SelectionListener() {

			// Handled like a normal click, so both kinds of event update the same state.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isChecked = copyJarsCheck.getSelection();
				detailButton.setEnabled(isChecked);
				destinationLbl.setEnabled(isChecked);
				libraryExportDestination.setEnabled(isChecked);
				exportDestinationButton.setEnabled(isChecked);

				exportWizard.setExportLibrary(isChecked);
			}
		});
		// An empty Event is enough, because the listener reads the checkbox itself and not the
		// event.
		copyJarsCheck.notifyListeners(SWT.Selection, new Event());

		libraryExportDestination.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit replaces the wizard's library folder, including edits made by the
				// destination field's listener and by the browse button.
				exportWizard.setLibraryExportDestinationFolder(new File(libraryExportDestination.getText()));
			}
		});

		exportDestinationButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(XSLEasy.getActiveWorkbenchShell());

				// The dialog opens at the current text; open returns null on cancel, which leaves
				// the field as it was.
				dialog.setFilterPath(libraryExportDestination.getText());
				String selectedDirectory = dialog.open();

				if (selectedDirectory != null) {
					libraryExportDestination.setText(selectedDirectory);
				}
			}
		});
	}

	private void createDestinationArea(Composite parent) {
		destinationLabel = new Label(parent, SWT.NONE);
		destinationLabel
				.setText(CommonMessages.XslEasyExportWizardPage_destination);

		destinationText = new Text(parent, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		destinationText.setLayoutData(gd);
		// Filled before the listener below is attached, because that listener writes to
		// libraryExportDestination, which createCopyJarsToJRE has not created yet at this point.
		destinationText.setText(exportWizard.getDestinationFolder()
				.getAbsolutePath());
		destinationText.setData("org.eclipse.swtbot.widget.key", SWTBOT_DESTINATION_ID);

		destinationText.addModifyListener(new ModifyListener() {

			// Blank text sets the destination to null and empties the library field, which marks
			// the page incomplete. Any other text also overwrites the library field with its
			// absolute form, replacing a folder chosen there earlier. E.g. typing out shows the
			// working directory plus out, while the wizard keeps the relative File.
			public void modifyText(ModifyEvent e) {
				String newText = destinationText.getText();
				File f = null;
				if(newText != null && ! newText.isEmpty()) {
					f = new File(newText);
				}
				libraryExportDestination.setText(f == null ? "" : f.getAbsolutePath());
				exportWizard.setDestinationFolder(f);

				setPageComplete();
			}
		});

		destinationPush = new Button(parent, SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		destinationPush.setLayoutData(gd);
		destinationPush
				.setText(CommonMessages.XslEasyExportWizardPage_browse);

		destinationPush.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(XSLEasy.getActiveWorkbenchShell());

				// The dialog starts at the typed folder; a cancelled dialog returns null and
				// changes nothing.
				dialog.setFilterPath(destinationText.getText());
				String selectedDirectory = dialog.open();

				if (selectedDirectory != null) {
					destinationText.setText(selectedDirectory);
				}
			}
		});
	}

	/**
	 * Updates the page completion state and the error message.
	 */
	void setPageComplete() {
		// Both checks read the wizard, so the page state follows the tree and destination
		// listeners that call this method.
		boolean isProjectSet = exportWizard.getProject() != null;
		boolean isDestinationSet = exportWizard.getDestinationFolder() != null;
		setPageComplete(isProjectSet && isDestinationSet);

		// set error message
		String errorMessage = getErrorMessage(isProjectSet, isDestinationSet);
		// getErrorMessage returns an empty string when nothing is missing; passing null clears any
		// message shown before.
		if(errorMessage != null && ! errorMessage.isEmpty()) {
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
		}
	}

	/**
	 * Example: with neither set, the result is the project message, a newline, then the
	 * destination message; with only the destination missing, it is that message alone.
	 */
	private String getErrorMessage(boolean projectSet, boolean destinationSet) {
		String projectNotSetError = CommonMessages.GenerateJarWizardPage_project_not_set;
		String destinationNotSetError = CommonMessages.GenerateJarWizardPage_destination_not_set;

		String errorMessage = "";
		if(! projectSet) {
			errorMessage = projectNotSetError;
		}

		if(! destinationSet) {
			errorMessage = errorMessage.isEmpty() ? destinationNotSetError : (errorMessage + "\n" + destinationNotSetError);
		}

		return errorMessage;
	}

    /**
     * Initialised when the class loads, so the workbench must already be running by then.
     */
    static ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

    private IPath result = null;

    public IPath getResult() {
        return result;
    }

	private TreeViewer viewer;


	/**
	 * Shows workspace projects through ProjectContentProvider with single selection and a height
	 * of at least 200 pixels, and preselects the wizard's project when the tree lists it.
	 */
	private void createProjectTree(Composite composite) {
		int style = SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER;
		viewer = new TreeViewer(new Tree(composite, style));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		gridData.minimumHeight = 200;
		viewer.getControl().setLayoutData(gridData);
		viewer.setContentProvider(new ProjectContentProvider());
		viewer.setLabelProvider(new ProjectLabelProvider());
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only a selected project changes the wizard's project; an empty or other
				// selection keeps the previous one, but completeness is recomputed either way.
				ISelection selection = event.getSelection();

				if(selection instanceof StructuredSelection) {
					Object o = ((StructuredSelection)selection).getFirstElement();
					
					if(o instanceof IProject) {
						exportWizard.setProject((IProject) o);
					}
				}
				
				setPageComplete();
			}
		});
		
		// Selecting here also fires the listener above. If the project is not in the tree, for
		// instance because it is closed or has no xep file, the selection stays empty and the
		// project is dropped.
		if (exportWizard.getProject() != null) {
			viewer.setSelection(new StructuredSelection(exportWizard.getProject()));

			if(viewer.getSelection().isEmpty()) {
				exportWizard.setProject(null);
			}
		}

		// Without a project the page is incomplete until one is picked.
		setPageComplete(exportWizard.getProject() == null ? false : true);

	}

	public void setResult(IPath result) {
		this.result = result;
	}
}
