package de.lanritro.xe.ui.dialogs;

import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Base dialog with a workspace tree and a file name field. OK is enabled only while validatePage()
 * passes.
 */
public abstract class XETitleAreaDialog extends TitleAreaDialog
{
	private static final String DOCUMENT = CommonMessages.XETitleAreaDialog_browse_document; 

	/**
	 * The ampersand marks the mnemonic letter of the label.
	 */
	public static final String FILE_TYPE = "File &type:";
	private static final String FILE_NAME = "&File name:";

	//Label des Dialogs
	protected String messageTitle = ""; 

	// Titel des Dialogs
	protected String dialogTitle = "";

	// Nachricht des Dialogs
	protected String dialogMessage = "";
	//Erzeugt Pfad
	protected IPath result, location;
	
	//Filter
	protected FileFilter filter = FileFilter.ALL_FILES;
	// Referenz zum Button
	private Button okButton;
	//Original Name der Datei
	protected String originalName = null;
	//Neuer Name
	protected String newName = null;

	protected Text fileText;
	// Composite der Datei-Infos
	private Composite fileComposite;
	// Titel Bild
	private Image dlgTitleImage = null;
	// Warnung Bild
	private final Image dlgTitleImageWarning = null;
	protected TreeViewer viewer;
	protected String nameResult;

	/**
	 * Validator
	 */
	private ISelectionStatusValidator fValidator;
	
	private IInputValidator nameValidator;

	/**
	 * Erzeugt einen Dialog über den Rechner-Shell
	 * 
	 * @param parentShell
	 */
	public XETitleAreaDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	@Override
	public boolean close()
	{
		// Images created in createContents are owned by this dialog and must be released before
		// the shell goes away.
		if (dlgTitleImage!=null)
			dlgTitleImage.dispose();
		
		if (dlgTitleImageWarning!=null)
			dlgTitleImageWarning.dispose();

		return super.close();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		// Read here, so setDialogTitle must be called before open() to take effect.
		shell.setText(dialogTitle);
		shell.setImage(CommonIcon.XSL_EASY_ICON.getImage());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, DOCUMENT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.dialogs.TitleAreaDialog#createButtonsForButtonBar(
	 * org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.
	 * swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		// Runs after the base contents are built, because the button bar and file field exist only
		// then. The title image is disposed again in close().
		Control contents = super.createContents(parent);
		initializeControls();

		// Title-Image wird erzeugt
		dlgTitleImage = IDEInternalWorkbenchImages.getImageDescriptor("IMG_DLGBAN_SAVEAS_DLG").createImage();

		// Title-Image wird dem Dialog zugewiesen
		setTitleImage(dlgTitleImage);
		// Title wird gesetzt
		setTitle(messageTitle);
		// Nachricht wird gesetzt
		setMessage(dialogMessage);
		return contents;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.
	 * swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// page group
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		// initialize page - Datei-Pfad
		Composite composite = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parentComposite.getFont());

		initViewer(composite);

		// Updates the dialog buttons whenever the tree selection changes
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// An empty selection gives a null first element, which handleSelectEvent ignores.
				handleSelectEvent(((TreeSelection) viewer.getSelection()).getFirstElement());
			}
		});
		
		// File Info area
		fileComposite = new Composite(composite, SWT.NONE);
		GridLayout layoutFile = new GridLayout(2,false);
		fileComposite.setLayout(layoutFile);
		fileComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));

		// Layout File Name
		Label nameLabel = new Label(fileComposite,SWT.NONE);
		nameLabel.setText(FILE_NAME);
		GridData infoTextData = new GridData(GridData.FILL_BOTH);
		
		fileText = new Text(fileComposite, SWT.BORDER);
		fileText.setEnabled(true);
		fileText.setLayoutData(infoTextData);
		// Revalidates on every key release, so the OK button follows typing.
		fileText.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e)
			{				
			}

			public void keyReleased(KeyEvent e)
			{	
				setDialogComplete(validatePage());
			}		
		});
		return parentComposite;
	}

	/**
	 * Gegeben Nachricht
	 * 
	 * @return String
	 */
	public String getDialogMessage()
	{
		return dialogMessage;
	}

	/**
	 * Gegeben Titel
	 * 
	 * @return String
	 */
	public String getDialogTitle()
	{
		return dialogTitle;
	}
	
	/**
	 * File-Composite
	 * @return
	 */
	protected Composite getFileComposite()
	{
		return fileComposite;
	}

	/**
	 * Gegebe Text
	 * 
	 * @return String
	 */
	public Text getFileText()
	{
		return fileText;
	}

	/**
	 * Gegeben Filter
	 * 
	 * @return FileFilter
	 */
	public FileFilter getFilter()
	{
		return filter;
	}

	/**
	 * Gegeben Label
	 * 
	 * @return String
	 */
	public String getMessageTitle()
	{
		return messageTitle;
	}

	/**
	 * Gibt Name des Datei wieder
	 * 
	 * @return String
	 */
	public String getNewName()
	{
		return newName;
	}
	
	/**
	 * Gibt Pfad vom Dialog
	 * 
	 * @return IPath
	 */
	public IPath getResult()
	{
		return result;
	}

	/**
	 * Setzt Pfad
	 * 
	 * @param result
	 */
	public void setResult(IPath result)
	{
		this.result = result;
	}

	/**
	 * Gegeben Ort
	 * 
	 * @return Iptah
	 */
	public IPath getLocation()
	{
		return location;
	}

	/**
	 * Setzt Ort
	 * 
	 * @param location
	 */
	public void setLocation(IPath location)
	{
		this.location = location;
	}

	/**
	 * Gibt Viewer (Baum) wieder
	 * 
	 * @return
	 */
	public TreeViewer getViewer()
	{
		return viewer;
	}

	/**
	 * Behandelt Auswahl event
	 * 
	 * @param selection
	 */
	protected void handleSelectEvent(Object selection)
	{
		// Only projects, folders and files revalidate. Other tree elements leave the button state
		// as it was.
		if(selection instanceof IFile || selection instanceof IProject || selection instanceof IFolder)
		{
			if (selection instanceof IFile)
			{
				 
				IFile f = (IFile)selection;
				fileText.setText(f.getName());
			}
			// Validation runs after a file's name is copied into the field, so the name validator
			// sees the name shown.
			setDialogComplete(validatePage());
		}
	}

	/**
	 * Inizialisiert Komponente
	 */
	protected void initializeControls()
	{
		// A preset name goes into the field before the first validation, so OK starts in the right
		// state.
		if (originalName!=null)
			fileText.setText(originalName);
		setDialogComplete(validatePage());
	}

	/**
	 * Inizialisiert Baum Viewer
	 * 
	 * @param composite
	 */
	protected void initViewer(Composite composite)
	{
		
		// project viewer
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		// SINGLE style means the selection passed to the validator holds at most one element.
		viewer = new TreeViewer(new Tree(composite, style));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		
		gridData.horizontalSpan = 3;
		// Minimum height in pixels, so the tree stays usable when the dialog is shrunk.
		gridData.minimumHeight = 300;
		viewer.getControl().setLayoutData(gridData);
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setComparator(new ResourceComparator(ResourceComparator.NAME));
			
		// The workspace is the input, so the top level lists projects, sorted by name.
		viewer.setInput(ResourcesPlugin.getWorkspace());
		
	}

	/**
	 * Erlaubt Fenstergroesse zu veraendern
	 * 
	 * @return boolean
	 */
	@Override
	protected boolean isResizable()
	{
		return true;
	}

	/**
	 * Setzt valide des Dialogs
	 * 
	 * @param value
	 */
	protected void setDialogComplete(boolean value)
	{
		// Calls made before createButtonsForButtonBar has run find no button and change nothing.
		if(okButton != null)
			okButton.setEnabled(value);
	}

	/**
	 * Setzt Nachricht des Dialogs
	 * 
	 * @param dialogMessage
	 */
	public void setDialogMessage(final String dialogMessage)
	{
		this.dialogMessage = dialogMessage;
	}

	/**
	 * Setzt Titel des Dialogs
	 * 
	 * @param dialogTitle
	 *            String
	 */
	public void setDialogTitle(String dialogTitle)
	{
		this.dialogTitle = dialogTitle;
	}

	/**
	 * Setzt Filter
	 * 
	 * @param filter
	 *            FileFilter
	 */
	public void setFilter(FileFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * Setzt Message Label
	 * 
	 * @param messageTitle
	 *            String
	 */
	public void setMessageTitle(String messageTitle)
	{
		this.messageTitle = messageTitle;

	}

	/**
	 * @param validator
	 */
	public void setNameValidator(IInputValidator validator)
	{
		nameValidator = validator;
	}

	/**
	 * Setzt Original Name des Dialogs
	 * 
	 * @param originalName
	 */
	public void setOriginalName(String originalName)
	{
		this.originalName = originalName;
	}

	/**
	 * Setzt Validator
	 * 
	 * @param validator
	 *            [ISelectionStatusValidator]
	 */
	public void setValidator(ISelectionStatusValidator validator)
	{
		fValidator = validator;
	}

	/**
	 * Validiert Eingabe-Seite
	 * 
	 * @return boolean
	 */
	protected boolean validatePage()
	{
		// The name check runs first. If it fails, its error is shown and the selection validator
		// is not consulted.
		if (nameValidator!=null)
		{
			String message = nameValidator.isValid(fileText.getText());
			if (message!=null)
			{
				setErrorMessage(message);
				return false;
			}
		}
		if(fValidator != null)
		{
			IStatus status = fValidator.validate(((TreeSelection) viewer.getSelection()).toArray());

			if(!status.isOK())
			{
				// A warning status still enables OK and shows its text as a warning. Any other
				// non-OK status blocks OK.
				if(status.getSeverity() == IStatus.WARNING)
				{
					setMessage(status.getMessage(), IMessageProvider.WARNING);
					setErrorMessage(null);
					return true;
				}
				else
				{
					setErrorMessage(status.getMessage());
					return false;
				}
			}
		}
		// When everything passes, the normal message comes back and any earlier error is cleared.
		setMessage(getDialogMessage());
		setErrorMessage(null);
		return true;
	}

}
