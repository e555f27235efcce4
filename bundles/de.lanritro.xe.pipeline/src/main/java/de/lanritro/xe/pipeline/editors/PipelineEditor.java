/*
 * Edits a pipeline XML file graphically through five slots: input document, input adapter,
 * mapping, output adapter and output document. init must run before createPartControl. It parses
 * the file with dom4j, keeps a snapshot of its XML for the dirty check, and binds each slot to a
 * child element of the root. createPartControl builds one column per slot and tags each column's
 * composite with its element, arrow, label, file filter and description. The mouse, drop, menu and
 * key handlers read those tags back and share the selected* fields. They go through assignFile,
 * remove and openFile, which change the element text, refresh the images and re-evaluate the Run
 * action.
 */
package de.lanritro.xe.pipeline.editors;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.actions.NewFileAction;
import de.lanritro.xe.editors.ComponentDesc;
import de.lanritro.xe.editors.XSLTEditorMultiPageExtended;
import de.lanritro.xe.license.LicenseHelper;
import de.lanritro.xe.pipeline.actions.GenerateInputExampleAction;
import de.lanritro.xe.pipeline.actions.GenerateJarAction;
import de.lanritro.xe.pipeline.actions.GenerateOutputExampleAction;
import de.lanritro.xe.pipeline.actions.RunXSLFlowAction;
import de.lanritro.xe.pipeline.img.PipelineIcon;
import de.lanritro.xe.ui.dialogs.FileFilter;
import de.lanritro.xe.ui.dialogs.FileSelectionDialog;
import de.lanritro.xe.views.Navigator;
import de.lanritro.xe.wizards.createWizard.AdapterCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLTCreateWizard;
import de.lanritro.xslteditor.core.actions.AssignSchema;
import de.lanritro.xslteditor.core.editors.XSLTEditor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerPart;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * Eclipsecomponent to edit a xsl-pipeline file graphically
 */
public class PipelineEditor extends EditorPart {
	/**
	 * Value the mapping arrow carries under the SWTBot widget key, so UI tests can locate that one
	 * label.
	 */
	private final String SWTBOT_MAPPINGARROW_ID = "de.lanritro.xe.editors.xepipeline.mappingArrow";

	/**
	 * Id of this editor, public so callers can refer to it when opening or finding the editor.
	 */
	public final static String ID ="de.lanritro.xe.editors.xepipeline";
	/**
	 * Editor used by openFile when the editor registry has no default editor for a file's name.
	 */
	private final String EXTERNAL_EDITOR_ID = "org.eclipse.ui.systemExternalEditor";
	
	/**
	 * Parsed pipeline file; the slot elements are edited in place, so every assignment or removal
	 * shows up in asXML() and therefore in isDirty.
	 */
	private Document pipelineDocument;
	/**
	 * XML text of pipelineDocument taken after loading and after each save; isDirty compares the
	 * current XML against it.
	 */
	private String initialDocument;
	
	/**
	 * Set in createPartControl and null before that, which dispose checks for.
	 */
	private PipelineActionBarContributor actionBarContributor;
	private Composite composite;
	/**
	 * Current selection, set together by a mouseUp on an assigned component and cleared together
	 * on an unassigned one; the key listener reads all three and the component menus read
	 * selectedArrow.
	 */
	Element selectedElement;
	Label selectedArrow;
	Label selectedLabel;
	Label descLabel;
	Group descGroup;

	/**
	 * Frames of the input, mapping and output columns; the input and output groups each hold two
	 * component columns.
	 */
	private Group inputGroup;
	private Group mappingGroup;
	private Group outputGroup;
	private final String EMPTY = "";
	/**
	 * Slot elements found in init; each one's text is a full workspace path or empty when nothing
	 * is assigned.
	 */
	Element inputDataElement;
	private Element inputAdapterElement;
	private Element mappingElement;
	private Element outputAdapterElement;
	Element outputDataElement;
	/**
	 * One drop target per arrow label, each feeding its own component's drop listener.
	 */
	private DropTarget inputDataPushDropTarget;
	private DropTarget inputAdapterPushDropTarget;
	private DropTarget mappingPushDropTarget;
	private DropTarget outputAdapterPushDropTarget;
	private DropTarget outputDataPushDropTarget;
	/**
	 * Arrow labels show the component image and receive clicks, drops and menus; the labels below
	 * them show the assigned file's name.
	 */
	Label inputAdapterArrow;
	private Label inputDataArrow;
	private Label mappingArrow;
	Label outputAdapterArrow;
	private Label outputDataArrow;
	private Label inputAdapterLabel;
	private Label inputDataLabel;
	private Label mappingLabel;
	private Label outputAdapterLabel;
	private Label outputDataLabel;
	/**
	 * Enabled only while the input document or the input adapter has a file; createPartControl,
	 * assignFile and remove each recompute that rule.
	 */
	private RunXSLFlowAction runXslFlowAction;
	private GenerateJarAction generateJarAction;

	/**
	 * Size hint for every arrow label (96 by 70) and the minimum width of each component column.
	 */
	private final int IMG_WIDTH = 96;
	private final int IMG_HEIGHT = 70;
	private final int COMPOSITE_MIN_WIDTH = 110;

	/**
	 * Images are fetched once per editor. Plain grey marks an empty slot, the per-kind grey marks
	 * an assigned one, and the selected variants mark the clicked component. Green and red
	 * variants are stored on each arrow under their own keys and are reachable through getArrows.
	 */
	public final Image ARROW_GREY = PipelineIcon.ARROW_GREY.getImage();
	public final Image ARROW_GREY_ADAPTER = PipelineIcon.ARROW_GREY_ADAPTER.getImage();
	public final Image ARROW_GREY_ADAPTER_CSV = PipelineIcon.ARROW_GREY_ADAPTER_CSV.getImage();
	public final Image ARROW_GREY_ADAPTER_DBREADER = PipelineIcon.ARROW_GREY_ADAPTER_DBREADER.getImage();
	public final Image ARROW_GREY_ADAPTER_DBWRITER = PipelineIcon.ARROW_GREY_ADAPTER_DBWRITER.getImage();
	public final Image ARROW_GREY_DOCUMENT = PipelineIcon.ARROW_GREY_DOCUMENT.getImage();
	public final Image ARROW_GREY_MAPPING = PipelineIcon.ARROW_GREY_MAPPING.getImage();
	public final Image ARROW_GREY_SELECTED = PipelineIcon.ARROW_GREY_SELECTED.getImage();
	public final Image ARROW_GREY_SELECTED_ADAPTER = PipelineIcon.ARROW_GREY_SELECTED_ADAPTER.getImage();
	public final Image ARROW_GREY_SELECTED_ADAPTER_CSV = PipelineIcon.ARROW_GREY_SELECTED_ADAPTER_CSV.getImage();
	public final Image ARROW_GREY_SELECTED_ADAPTER_DBREADER = PipelineIcon.ARROW_GREY_SELECTED_ADAPTER_DBREADER.getImage();
	public final Image ARROW_GREY_SELECTED_ADAPTER_DBWRITER = PipelineIcon.ARROW_GREY_SELECTED_ADAPTER_DBWRITER.getImage();
	public final Image ARROW_GREY_SELECTED_DOCUMENT = PipelineIcon.ARROW_GREY_SELECTED_DOCUMENT.getImage();
	public final Image ARROW_GREY_SELECTED_MAPPING = PipelineIcon.ARROW_GREY_SELECTED_MAPPING.getImage();
	public final Image ARROW_GREEN = PipelineIcon.ARROW_GREEN.getImage();
	public final Image ARROW_GREEN_ADAPTER = PipelineIcon.ARROW_GREEN_ADAPTER.getImage();
	public final Image ARROW_GREEN_ADAPTER_CSV = PipelineIcon.ARROW_GREEN_ADAPTER_CSV.getImage();
	public final Image ARROW_GREEN_ADAPTER_DBREADER = PipelineIcon.ARROW_GREEN_ADAPTER_DBREADER.getImage();
	public final Image ARROW_GREEN_ADAPTER_DBWRITER = PipelineIcon.ARROW_GREEN_ADAPTER_DBWRITER.getImage();
	public final Image ARROW_GREEN_DOCUMENT = PipelineIcon.ARROW_GREEN_DOCUMENT.getImage();
	public final Image ARROW_GREEN_MAPPING = PipelineIcon.ARROW_GREEN_MAPPING.getImage();
	public final Image ARROW_RED = PipelineIcon.ARROW_RED.getImage();
	public final Image ARROW_RED_ADAPTER = PipelineIcon.ARROW_RED_ADAPTER.getImage();
	public final Image ARROW_RED_ADAPTER_CSV = PipelineIcon.ARROW_RED_ADAPTER_CSV.getImage();
	public final Image ARROW_RED_ADAPTER_DBREADER = PipelineIcon.ARROW_RED_ADAPTER_DBREADER.getImage();
	public final Image ARROW_RED_ADAPTER_DBWRITER = PipelineIcon.ARROW_RED_ADAPTER_DBWRITER.getImage();
	public final Image ARROW_RED_DOCUMENT = PipelineIcon.ARROW_RED_DOCUMENT.getImage();
	public final Image ARROW_RED_MAPPING = PipelineIcon.ARROW_RED_MAPPING.getImage();

	/**
	 * White is the background of every control in the editor.
	 */
	public final Color COLOR_WHITE = ColorConstants.white;
	public final Color COLOR_GREY = ColorConstants.gray;

	/**
	 * Keys for Widget.setData. A component composite holds its label, arrow, element, filter and
	 * description, and an arrow holds its four image variants, so one set of factory methods can
	 * serve all five components.
	 */
	private final String COMPONENT_LABEL = "componentLabel";
	private final String COMPONENT_ARROW = "componentArrow";
	private final String COMPONENT_IMG_GREY_SELECTED = "componentImgSelected";
	private final String COMPONENT_IMG_GREEN = "componentImgGreen";
	private final String COMPONENT_IMG_RED = "componentImgRed";
	private final String COMPONENT_IMG_GREY = "componentImgGrey";
	private final String COMPONENT_ELEMENT ="componentElement";
	private final String COMPONENT_FILTER = "componentFilter";
	private final String COMPONENT_DESC = "componentDesc";

	/**
	 * Assigns a file to the component whose composite is given, using the widgets and element
	 * tagged on it. For the path "/proj/data/in.xml" the element text becomes "/proj/data/in.xml",
	 * the label shows "in.xml", and the arrow gets the component's grey image.
	 */
	void assignFile(Composite aComposite, IPath filePath){
		Element componentElement = (Element)aComposite.getData(COMPONENT_ELEMENT);
		Label componentArrow = (Label)aComposite.getData(COMPONENT_ARROW);
		Label componentLabel = (Label)aComposite.getData(COMPONENT_LABEL);

		Image image = (Image)componentArrow.getData(COMPONENT_IMG_GREY);
		
		//Setting text and event
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
		// Stores the full workspace path rather than the name, so openFile and the generate
		// actions can resolve it against the workspace root.
		componentElement.setText(file.getFullPath().toString());
		// Tells the workbench to query isDirty again; the changed element text is what makes the
		// editor dirty.
		firePropertyChange(IEditorPart.PROP_DIRTY);
		// icon and tooltip
		componentArrow.setImage(image);
		//labels
		componentLabel.setText(file.getName());
		
		// Running needs some input source. With both input document and input adapter empty the
		// action is disabled, and with either one set it is enabled.
		boolean disableCondition = inputDataElement.getText().isEmpty() && inputAdapterElement.getText().isEmpty();
		runXslFlowAction.setEnabled(!disableCondition);
	}
	

	/**
	 * The Method close
	 * can be used to close the XE Pipeline Editor from other Classes. 
	 * In our case it is used to close the XE Pipeline Editor if the project is not licensed any longer.
	 * @param save (if set to true the user will be asked to save or not)
	 */
	public void close(final boolean save){
		// Closing is deferred to a later turn of the event loop so it does not happen inside the
		// caller's own event handling; Display.getCurrent means this must be called on the UI
		// thread.
		Display.getCurrent().asyncExec(new Runnable(){

			public void run() {
				XSLEasy.getActiveWorkbenchWindow().getActivePage().closeEditor(PipelineEditor.this,save);
			}


		});
	}
	/**
	 * Centred white label that fills its column's width; used both for component titles and for
	 * the file-name lines under the arrows.
	 */
	private Label createComponentLabel(Composite  parent, String text){
		Label label = new Label(parent, SWT.CENTER);
		label.setBackground(COLOR_WHITE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		label.setLayoutData(gd);
		label.setText(text);

		return label;
	}
  /**
   * A pop up menu for run pipeline and generate jar
   */
	private Menu createMainCompositeContextMenu(Composite  parent) {
	    // The menu is created on the editor's parent composite and then set on the background
	    // composite by createPartControl.
	    Menu popupmenu = new Menu(parent);
	    // The item images are freed with the editor's parent composite.
	    ResourceManager images = new LocalResourceManager(JFaceResources.getResources(), parent);
	    
	    final MenuItem runPipelineMenuItem = new MenuItem(popupmenu, SWT.PUSH);
	    // The actions come from the action bar contributor by id, so these items run the same
	    // action instances as the editor's menu and toolbar.
	    final IAction runPipelineAction = actionBarContributor.getAction("de.lanritro.xe.actions.RunXSLFlow");
	    runPipelineMenuItem.setText(RunXSLFlowAction.NAME);
	    ImageDescriptor imgDesc = runPipelineAction.getImageDescriptor();
		if(imgDesc != null){
			runPipelineMenuItem.setImage(images.createImage(imgDesc));
		}
	    runPipelineMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				runPipelineAction.run();
			}
	    });
	    
	    
	    final MenuItem generateJarMenuItem = new MenuItem(popupmenu, SWT.PUSH);
	    final IAction action = actionBarContributor.getAction("de.lanritro.xe.actions.generateJar");
	    generateJarMenuItem.setText(GenerateJarAction.NAME);
	    generateJarMenuItem.setImage(images.createImage(action.getImageDescriptor()));
	    generateJarMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				action.run();
			}
	    });
	    
	    // Its text is a literal, unlike the other two items, which take the action classes' NAME
	    // constants.
	    final MenuItem removeAllMenuItem = new MenuItem(popupmenu, SWT.PUSH);
	    final IAction removeAllAction = actionBarContributor.getAction("de.lanritro.xe.actions.removeAll");
	    removeAllMenuItem.setText("Remove All");
	    removeAllMenuItem.setImage(images.createImage(removeAllAction.getImageDescriptor()));
	    removeAllMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				removeAllAction.run();
			}
	    });
	    
	    return popupmenu;
	}
  /**
   * A pop up menu for file-input and -output
   */ 
	private Menu createComponentContextMenu(final Composite aComposite) {
		// The parent is the group holding this component; the menu and the file dialog's shell
		// come from it.
		final Composite parent = aComposite.getParent();
		final Element componentElement  = (Element)aComposite.getData(COMPONENT_ELEMENT);
		final Label componentArrow = (Label)aComposite.getData(COMPONENT_ARROW);
		final Label componentLabel = (Label)aComposite.getData(COMPONENT_LABEL);
		// The filter decides which files the dialog shows, which wizard New starts and, through
		// createDropListener, which drops are accepted.
		final FileFilter fileFilter = (FileFilter)aComposite.getData(COMPONENT_FILTER);

		Menu popupmenu = new Menu(parent);

		// open
		final MenuItem openMenuItem = new MenuItem(popupmenu, SWT.PUSH);
		openMenuItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		openMenuItem.setText(CommonMessages.XEPipelineEditor_open);
		openMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				// Opens the stored path; menuShown disables this item while the element is empty.
				openFile(new Path(componentElement.getText()));
			}
		});

		// new
		final MenuItem newMenuItem = new MenuItem(popupmenu, SWT.PUSH);
		newMenuItem.setText(CommonMessages.PipelineEditor_new);
		newMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				// Only adapter and XSL transformation slots have a creation wizard; for ALL_FILES
				// slots menuShown keeps New disabled.
				if(fileFilter == FileFilter.ADAPTER){
					new NewFileAction(CommonMessages.PipelineEditor_Adapter, new AdapterCreateWizard(), CommonIcon.FUNC_ADPTR_ICON_LARGE.getImageDescriptor()).run();
				}else if(fileFilter == FileFilter.XSL_TRANSFORMATION){
					new NewFileAction(CommonMessages.PipelineEditor_Mapping, new XSLTCreateWizard(), CommonIcon.MAPPING_ICON_LARGE.getImageDescriptor()).run();
				}
			}
		
		});


		// assign file
		final MenuItem assignFileMenuItem = new MenuItem(popupmenu, SWT.PUSH);
		assignFileMenuItem.setText(CommonMessages.XEPipelineEditor_assign_file);
		assignFileMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				// The dialog is locked to the slot's filter; on OK its result path goes through
				// assignFile like a drop would.
				FileSelectionDialog dialog = new FileSelectionDialog(parent.getShell());
				dialog.setFilter(fileFilter);
				dialog.setFileTypeChangeable(false);
				if(dialog.open() == Window.OK){
					assignFile(aComposite, dialog.getResult());
				}

			}
			
		});

		// generate xml structure
		final MenuItem generateStructureMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
		generateStructureMenuItem.setText(CommonMessages.PipelineEditor_generateStructure);
		final Menu generateStructureMenu = new Menu(generateStructureMenuItem);
		generateStructureMenuItem.setMenu(generateStructureMenu);
		
		// generate input structure
		final MenuItem generateInputMenuItem = new MenuItem(generateStructureMenu, SWT.PUSH);
		final GenerateInputExampleAction generateInputAction = (GenerateInputExampleAction)actionBarContributor.getAction("de.lanritro.xe.actions.generateInput");
		generateInputMenuItem.setText(GenerateInputExampleAction.NAME);
		generateInputMenuItem.addListener(SWT.Selection, new Listener(){

				public void handleEvent(Event e) {
					try {
						// showView brings the navigator forward. Its current selection, which
						// mouseUp set to the selected component's file, is handed to the action
						// together with the input document path.
						Navigator navigator = (Navigator)XSLEasy.getActiveWorkbenchWindow().getActivePage().showView("de.lanritro.xe.views.navigator");
						generateInputAction.setSelection(navigator.getViewer().getSelection());
						generateInputAction.setInputPath(new Path(inputDataElement.getText()));
						generateInputAction.runWithOpeningDestFileEditor();
					} catch (PartInitException ex) {
						XSLEasy.logException(ex);
					}

				}
			});
		// generate output structure
		final MenuItem generateOutputMenuItem = new MenuItem(generateStructureMenu, SWT.PUSH);
		// Mirror of the input generator: navigator selection plus the output document path, then
		// the action runs and opens the generated file.
		final GenerateOutputExampleAction generateOutputAction = (GenerateOutputExampleAction)actionBarContributor.getAction("de.lanritro.xe.actions.generateOutput");
		generateOutputMenuItem.setText(GenerateOutputExampleAction.NAME);
		generateOutputMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				try {
					Navigator navigator = (Navigator)XSLEasy.getActiveWorkbenchWindow().getActivePage().showView("de.lanritro.xe.views.navigator");
					generateOutputAction.setSelection(navigator.getViewer().getSelection());
					generateOutputAction.setOutputPath(new Path(outputDataElement.getText()));
					generateOutputAction.runWithOpeningDestFileEditor();
				} catch (PartInitException ex) {
					XSLEasy.logException(ex);
				}

			}
		});


		// remove file
		final MenuItem removeMenuItem = new MenuItem(popupmenu, SWT.PUSH);
		removeMenuItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
		removeMenuItem.setText(CommonMessages.XEPipelineEditor_remove);
		removeMenuItem.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event e) {
				// Clears only this component; remove does nothing when the slot is already empty.
				remove(componentElement, componentArrow, componentLabel);
			}
			
		});

		//enabling and disabling of menu items
		popupmenu.addMenuListener(new MenuListener(){

			public void menuHidden(MenuEvent e) {
			}

			// Recomputed every time the menu opens, so it reflects the element text at that
			// moment. Example: an empty mapping slot gets New and Assign enabled and Open and
			// Remove disabled.
			public void menuShown(MenuEvent e) {
				String file = componentElement.getText();
				newMenuItem.setEnabled(file.isEmpty() && fileFilter != FileFilter.ALL_FILES);
				assignFileMenuItem.setEnabled(true);
				openMenuItem.setEnabled(!file.isEmpty());
				removeMenuItem.setEnabled(!file.isEmpty());
				// These depend on selectedArrow, the last left-click selection, not on the
				// component whose menu was opened.
				generateStructureMenuItem.setEnabled(selectedArrow == inputAdapterArrow || selectedArrow == outputAdapterArrow);
				generateInputMenuItem.setEnabled(selectedArrow == inputAdapterArrow);
				generateOutputMenuItem.setEnabled(selectedArrow == outputAdapterArrow);
			}
		});

		return popupmenu;
	}
	/**
	 * Accepts move, copy, link and default drops, but only of LocalSelectionTransfer data, that is
	 * a selection dragged from a viewer in the same workbench.
	 */
	private DropTarget createDropTarget(Label componentLabel) {
		DropTarget dropTarget = new DropTarget(componentLabel, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });

		return dropTarget ;
	}
	/**
	 * Builds the input adapter column: title, arrow and file-name label. The component tags are
	 * set before any listener is created, because the listener and menu factories read those tags
	 * once at creation time.
	 */
	private Composite createInputAdapterComposite(Composite parent){
		Composite inputAdapterComposite = new Composite(parent, SWT.NONE);
		inputAdapterComposite.setBackground(COLOR_WHITE);
		inputAdapterComposite.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true);
		gd.minimumWidth = COMPOSITE_MIN_WIDTH;
		inputAdapterComposite.setLayoutData(gd);
		createComponentLabel(inputAdapterComposite, ComponentDesc.INPUT_ADAPTER.getTitle());
		
		inputAdapterArrow = new Label(inputAdapterComposite, SWT.NONE);
		inputAdapterArrow.setBackground(COLOR_WHITE);
		gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
		gd.heightHint = IMG_HEIGHT;
		gd.widthHint = IMG_WIDTH;
		inputAdapterArrow.setLayoutData(gd);
        String inputAdapter = inputAdapterElement.getText();
		// An assigned adapter shows the adapter arrow, and an empty slot shows the plain grey
		// arrow.
		inputAdapterArrow.setImage((inputAdapter != null && !inputAdapter.isEmpty())? ARROW_GREY_ADAPTER : ARROW_GREY);
		inputAdapterArrow.setToolTipText(CommonMessages.XEPipelineEditor_double_click_assign);

		// Shows only the last path segment: "/p/dir/file.ext" gives "file.ext", and an empty
		// element gives an empty label.
		String inputAdapterLabelText = (inputAdapter != null && !inputAdapter.isEmpty())? inputAdapter.substring(inputAdapter.lastIndexOf('/')+1) : EMPTY;
		inputAdapterLabel = createComponentLabel(inputAdapterComposite, inputAdapterLabelText);
		
		// The grey variant is used by assignFile and deselectAll, and the selected variant by the
		// mouse listener.
		inputAdapterArrow.setData(COMPONENT_IMG_GREY, ARROW_GREY_ADAPTER);
		inputAdapterArrow.setData(COMPONENT_IMG_GREY_SELECTED, ARROW_GREY_SELECTED_ADAPTER);
		inputAdapterArrow.setData(COMPONENT_IMG_GREEN, ARROW_GREEN_ADAPTER);
		inputAdapterArrow.setData(COMPONENT_IMG_RED, ARROW_RED_ADAPTER);
		
		inputAdapterComposite.setData(COMPONENT_LABEL, inputAdapterLabel);
		inputAdapterComposite.setData(COMPONENT_ARROW, inputAdapterArrow);
		inputAdapterComposite.setData(COMPONENT_ELEMENT, inputAdapterElement);
		// ADAPTER limits the file dialog and the accepted drops to adapter files and enables the
		// adapter wizard under New.
		inputAdapterComposite.setData(COMPONENT_FILTER, FileFilter.ADAPTER);
		inputAdapterComposite.setData(COMPONENT_DESC, ComponentDesc.INPUT_ADAPTER);
		
		inputAdapterPushDropTarget = createDropTarget(inputAdapterArrow);
		inputAdapterArrow.addMouseTrackListener(createMouseTracklistener(inputAdapterComposite));
		inputAdapterArrow.addMouseListener(createMouseListener(inputAdapterComposite));
		inputAdapterArrow.setMenu(createComponentContextMenu(inputAdapterComposite));
		inputAdapterPushDropTarget.addDropListener(createDropListener(inputAdapterComposite));
		
		return inputAdapterComposite;
	}
	/**
	 * Builds the input document column; its ALL_FILES filter lets any file be dropped or chosen
	 * and keeps New disabled.
	 */
	private Composite createInputDocumentComposite(Composite parent) {
		Composite inputDataComposite = new Composite(parent, SWT.NONE);
		inputDataComposite.setBackground(COLOR_WHITE);
		inputDataComposite.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true);
		
		gd.minimumWidth = COMPOSITE_MIN_WIDTH;
		inputDataComposite.setLayoutData(gd);
		createComponentLabel(inputDataComposite, ComponentDesc.INPUT_DOCUMENT.getTitle());

		inputDataArrow = new Label(inputDataComposite, SWT.NONE);
		inputDataArrow.setBackground(COLOR_WHITE);
		gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
		gd.heightHint = IMG_HEIGHT;
		gd.widthHint = IMG_WIDTH;
		inputDataArrow.setLayoutData(gd);
		String inputData = inputDataElement.getText();
		inputDataArrow.setImage((inputData != null && !inputData.isEmpty())? ARROW_GREY_DOCUMENT : ARROW_GREY);
		inputDataArrow.setToolTipText(CommonMessages.XEPipelineEditor_double_click_assign);
		String inputDataLabelText = (inputData != null && !inputData.isEmpty())? inputData.substring(inputData.lastIndexOf('/')+1) : EMPTY;
		inputDataLabel = createComponentLabel(inputDataComposite, inputDataLabelText);
		
		inputDataArrow.setData(COMPONENT_IMG_GREY, ARROW_GREY_DOCUMENT);
		inputDataArrow.setData(COMPONENT_IMG_GREY_SELECTED, ARROW_GREY_SELECTED_DOCUMENT);
		inputDataArrow.setData(COMPONENT_IMG_GREEN, ARROW_GREEN_DOCUMENT);
		inputDataArrow.setData(COMPONENT_IMG_RED, ARROW_RED_DOCUMENT);
		
		inputDataComposite.setData(COMPONENT_LABEL, inputDataLabel);
		inputDataComposite.setData(COMPONENT_ARROW, inputDataArrow);
		inputDataComposite.setData(COMPONENT_ELEMENT, inputDataElement);
		inputDataComposite.setData(COMPONENT_FILTER, FileFilter.ALL_FILES);
		inputDataComposite.setData(COMPONENT_DESC, ComponentDesc.INPUT_DOCUMENT);
		
		inputDataArrow.addMouseTrackListener(createMouseTracklistener(inputDataComposite));
		inputDataArrow.addMouseListener(createMouseListener(inputDataComposite));
		inputDataArrow.setMenu(createComponentContextMenu(inputDataComposite));
		
		inputDataPushDropTarget = createDropTarget(inputDataArrow);
		inputDataPushDropTarget.addDropListener(createDropListener(inputDataComposite));
		
		return inputDataComposite;
	}
	
	/**
	 * The filter is read once here, so the composite's tags must already be set when this is
	 * called.
	 */
	private ViewerDropAdapter createDropListener(final Composite aComposite) {
		final FileFilter filter = (FileFilter)aComposite.getData(COMPONENT_FILTER);
		// No viewer is passed; the adapter serves only for its drop callbacks.
		ViewerDropAdapter dropAdapter = new ViewerDropAdapter(null) {
			@Override
			public boolean performDrop(Object data) {
				// Only the first element of the dragged selection is assigned, and only a file.
				if(!(((StructuredSelection) data).getFirstElement() instanceof IFile)) return false;
				IFile file = (IFile) ((StructuredSelection) data).getFirstElement();
				assignFile(aComposite, file.getFullPath());
				return false;
			}
			@Override
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				// The extension comes from the selection in the active view, in "*.ext" form. It
				// is compared case-insensitively, so "A.XSL" becomes "*.XSL" and matches a filter
				// extension written as "*.xsl".
				String extension = getSelectedFileExtension();
				if(filter == FileFilter.ALL_FILES){
					return true;
				}else{
					if(extension != null && extension.equalsIgnoreCase(filter.getExtension())){
						return true;
					}else{
						return false;
					}
				}
				
				
			}
		};
		return dropAdapter;
	}
	
	/**
	 * Builds the mapping column, restricted to XSL transformation files. It is also the only arrow
	 * tagged with the SWTBot key.
	 */
	private Composite createMappingComposite(Composite parent) {
		Composite mappingComposite = new Composite(parent, SWT.NONE);
		mappingComposite.setBackground(COLOR_WHITE);
		mappingComposite.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true);
		gd.minimumWidth = COMPOSITE_MIN_WIDTH;
		mappingComposite.setLayoutData(gd);
		createComponentLabel(mappingComposite, ComponentDesc.MAPPING.getTitle());
		
		mappingArrow = new Label(mappingComposite, SWT.NONE);
		mappingArrow.setBackground(COLOR_WHITE);
		gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
		gd.heightHint = IMG_HEIGHT;
		gd.widthHint = IMG_WIDTH;
		mappingArrow.setLayoutData(gd);
		String mapping = mappingElement.getText();
		mappingArrow.setImage((mapping != null && !mapping.isEmpty())? ARROW_GREY_MAPPING : ARROW_GREY);
		mappingArrow.setToolTipText(CommonMessages.XEPipelineEditor_double_click_assign);
		
		mappingPushDropTarget = createDropTarget(mappingArrow);
		
		String mappingLabelText = (mapping != null && !mapping.isEmpty())? mapping.substring(mapping.lastIndexOf('/')+1) : EMPTY;
		mappingLabel = createComponentLabel(mappingComposite, mappingLabelText);
		mappingArrow.setData(COMPONENT_IMG_GREY, ARROW_GREY_MAPPING);
		mappingArrow.setData(COMPONENT_IMG_GREY_SELECTED, ARROW_GREY_SELECTED_MAPPING);
		mappingArrow.setData(COMPONENT_IMG_GREEN, ARROW_GREEN_MAPPING);
		mappingArrow.setData(COMPONENT_IMG_RED, ARROW_RED_MAPPING);
		
		mappingComposite.setData(COMPONENT_LABEL, mappingLabel);
		mappingComposite.setData(COMPONENT_ARROW, mappingArrow);
		mappingComposite.setData(COMPONENT_ELEMENT, mappingElement);
		mappingComposite.setData(COMPONENT_FILTER, FileFilter.XSL_TRANSFORMATION);
		mappingComposite.setData(COMPONENT_DESC, ComponentDesc.MAPPING);
		
		
		mappingArrow.addMouseTrackListener(createMouseTracklistener(mappingComposite));
		mappingArrow.addMouseListener(createMouseListener(mappingComposite));
		mappingArrow.setMenu(createComponentContextMenu(mappingComposite));
		// needed for SWT bot
		mappingArrow.setData("org.eclipse.swtbot.widget.key", SWTBOT_MAPPINGARROW_ID);
		
		mappingPushDropTarget.addDropListener(createDropListener(mappingComposite));
		return mappingComposite;
	}
	/**
	 * Each component gets its own listener instance, so the double-click flag and the editor it
	 * opened are tracked per component.
	 */
	private MouseListener createMouseListener(final Composite aComposite) {
		final Element componentElement  = (Element)aComposite.getData(COMPONENT_ELEMENT);
		final ComponentDesc componentDesc = (ComponentDesc)aComposite.getData(COMPONENT_DESC);
		final Label componentArrow = (Label)aComposite.getData(COMPONENT_ARROW);
		final Label componentLabel = (Label)aComposite.getData(COMPONENT_LABEL);
		final FileFilter fileFilter = (FileFilter)aComposite.getData(COMPONENT_FILTER);

		final Image selected_image = (Image)componentArrow.getData(COMPONENT_IMG_GREY_SELECTED);
		MouseListener mouseListener = new MouseAdapter() {

			// Set by mouseDoubleClick and consumed by the next mouseUp, which SWT delivers after
			// the double-click event, so that mouseUp activates the newly opened editor instead of
			// this one.
			private boolean doublecklicked=false;
			private IEditorPart openedEditor=null;

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				String fileText = componentElement.getText();
				if(fileText != null && !fileText.isEmpty()){
					openedEditor = openFile(new Path(fileText));
					doublecklicked = true;
				}else{
					FileSelectionDialog dialog = new FileSelectionDialog(XSLEasy.getActiveWorkbenchShell());
					dialog.setFilter(fileFilter);
					dialog.setFileTypeChangeable(false);
					if(dialog.open() == Window.OK){
						assignFile(aComposite, dialog.getResult());
					}
				}

			}
			@Override
			public void mouseUp(MouseEvent e) {
				try {
					// The description pane is updated and every arrow reset before this component
					// is highlighted, so only one arrow ever shows a selected image.
					descGroup.setText(componentDesc.getTitle());
					descLabel.setText(componentDesc.getDesc());
					deselectAll();

					String txt = componentElement.getText();
					// For an empty slot the arrow always ends up with ARROW_GREY_SELECTED, and the
					// selection is cleared so the key handlers and the structure menu items act on
					// nothing.
					if(txt == null || txt.isEmpty()){
						componentArrow.setImage(((!componentElement.getText().isEmpty())? selected_image : ARROW_GREY_SELECTED));
						selectedElement = null;
						selectedLabel = null;
						selectedArrow = null;
						return;
					}

					// Showing the navigator activates it and takes activation from this editor,
					// which is why one of the two editors is activated again below.
					Navigator navigator = (Navigator)XSLEasy.getActiveWorkbenchWindow().getActivePage().showView("de.lanritro.xe.views.navigator");
					IPath path = new Path(componentElement.getText());
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					IFile file = workspace.getRoot().getFile(path);
					// Reveals the component's file by selecting it in the navigator; the structure
					// generators later read this selection.
					navigator.getViewer().setSelection(new StructuredSelection(file));

					if(!doublecklicked)
						XSLEasy.getActiveWorkbenchWindow().getActivePage().activate(PipelineEditor.this);
					else
						if(openedEditor!=null){
							XSLEasy.getActiveWorkbenchWindow().getActivePage().activate(openedEditor);
						}

					doublecklicked=false;

					// Records this component as the selection used by the key listener and the
					// context menus.
					selectedElement = componentElement;
					selectedLabel = componentLabel;
					selectedArrow = componentArrow;
					selectedArrow.setImage(selected_image);
				} catch (PartInitException ex) {
					XSLEasy.logException(ex);
				}
			}

		};
		return mouseListener;
	}
	
	/**
	 * Restores the unselected look: white label backgrounds, and for each arrow either plain grey
	 * when its slot is empty or the component's grey image.
	 */
	void deselectAll(){
		inputDataLabel.setBackground(COLOR_WHITE);
		inputAdapterLabel.setBackground(COLOR_WHITE);
		mappingLabel.setBackground(COLOR_WHITE);
		outputAdapterLabel.setBackground(COLOR_WHITE);
		outputDataLabel.setBackground(COLOR_WHITE);
		
		inputDataArrow.setImage((inputDataElement.getText().isEmpty())? ARROW_GREY : (Image)inputDataArrow.getData(COMPONENT_IMG_GREY));
		inputAdapterArrow.setImage((inputAdapterElement.getText().isEmpty())? ARROW_GREY : (Image)inputAdapterArrow.getData(COMPONENT_IMG_GREY));
		mappingArrow.setImage((mappingElement.getText().isEmpty())? ARROW_GREY : (Image)mappingArrow.getData(COMPONENT_IMG_GREY));
		outputDataArrow.setImage((outputDataElement.getText().isEmpty())? ARROW_GREY : (Image)outputDataArrow.getData(COMPONENT_IMG_GREY));
		outputAdapterArrow.setImage((outputAdapterElement.getText().isEmpty())? ARROW_GREY : (Image)outputAdapterArrow.getData(COMPONENT_IMG_GREY));
	}
	/**
	 * The tooltip is rebuilt on every hover so it follows the current assignment. "/p/x/a.xsl"
	 * gives the open hint bound with "a.xsl", and an empty slot gives the assign hint.
	 */
	private MouseTrackListener createMouseTracklistener(final Composite target) {
		final Element componentElement = (Element) target.getData(COMPONENT_ELEMENT);
		final Label componentArrow = (Label)target.getData(COMPONENT_ARROW);
		
		MouseTrackListener mouseTrackListener = new MouseTrackListener() {
			
			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {
			}

			public void mouseHover(MouseEvent e) {
				String file = componentElement.getText();
				String fileName = file.substring(file.lastIndexOf('/')+1);
				String tooltipText = (file.isEmpty()) ? CommonMessages.XEPipelineEditor_double_click_assign
						: NLS.bind(CommonMessages.XEPipelineEditor_double_click_open, fileName);
				componentArrow.setToolTipText(tooltipText);
			}
			
		};
		return mouseTrackListener ;
	}
	/**
	 * Builds the output adapter column; it uses the same adapter images and ADAPTER filter as the
	 * input adapter.
	 */
	private Composite createOutputAdapterComposite(Composite parent){
		Composite outputAdapterComposite = new Composite(parent, SWT.NONE);
		outputAdapterComposite.setBackground(COLOR_WHITE);
		outputAdapterComposite.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true);
		gd.minimumWidth = COMPOSITE_MIN_WIDTH;
		outputAdapterComposite.setLayoutData(gd);
		createComponentLabel(outputAdapterComposite, ComponentDesc.OUTPUT_ADAPTER.getTitle());

		outputAdapterArrow = new Label(outputAdapterComposite, SWT.NONE);
		outputAdapterArrow.setBackground(COLOR_WHITE);
		gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
		gd.heightHint = IMG_HEIGHT;
		gd.widthHint = IMG_WIDTH;
		outputAdapterArrow.setLayoutData(gd);
		String outputAdapter = outputAdapterElement.getText();
		outputAdapterArrow.setImage((outputAdapter != null && !outputAdapter.isEmpty())? ARROW_GREY_ADAPTER : ARROW_GREY);
		outputAdapterArrow.setToolTipText(CommonMessages.XEPipelineEditor_double_click_assign);
		
		outputAdapterPushDropTarget = createDropTarget(outputAdapterArrow);
		
		String outputAdapterLabelText = (outputAdapter != null && !outputAdapter.isEmpty())? 
				outputAdapter.substring(outputAdapter.lastIndexOf('/')+1) : EMPTY;
		outputAdapterLabel = createComponentLabel(outputAdapterComposite, outputAdapterLabelText);
		
		outputAdapterArrow.setData(COMPONENT_IMG_GREY, ARROW_GREY_ADAPTER);
		outputAdapterArrow.setData(COMPONENT_IMG_GREY_SELECTED, ARROW_GREY_SELECTED_ADAPTER);
		outputAdapterArrow.setData(COMPONENT_IMG_GREEN, ARROW_GREEN_ADAPTER);
		outputAdapterArrow.setData(COMPONENT_IMG_RED, ARROW_RED_ADAPTER);
		
		outputAdapterComposite.setData(COMPONENT_LABEL, outputAdapterLabel);
		outputAdapterComposite.setData(COMPONENT_ARROW, outputAdapterArrow);
		outputAdapterComposite.setData(COMPONENT_ELEMENT, outputAdapterElement);
		outputAdapterComposite.setData(COMPONENT_FILTER, FileFilter.ADAPTER);
		outputAdapterComposite.setData(COMPONENT_DESC, ComponentDesc.OUTPUT_ADAPTER);

		
		outputAdapterArrow.addMouseTrackListener(createMouseTracklistener(outputAdapterComposite));
		outputAdapterArrow.addMouseListener(createMouseListener(outputAdapterComposite));
		outputAdapterArrow.setMenu(createComponentContextMenu(outputAdapterComposite));
		outputAdapterPushDropTarget.addDropListener(createDropListener(outputAdapterComposite));
		
		return outputAdapterComposite;
	}
	/**
	 * Builds the output document column; ALL_FILES accepts any file and keeps New disabled.
	 */
	private Composite createOutputDocumentComposite(Composite parent){
		Composite outputDataComposite = new Composite(parent, SWT.NONE);
		outputDataComposite.setBackground(COLOR_WHITE);
		outputDataComposite.setLayout(new GridLayout());
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true);
		gd.minimumWidth = COMPOSITE_MIN_WIDTH;
		outputDataComposite.setLayoutData(gd);
		createComponentLabel(outputDataComposite, ComponentDesc.OUTPUT_DOCUMENT.getTitle());

		outputDataArrow = new Label(outputDataComposite, SWT.NONE);
		outputDataArrow.setBackground(COLOR_WHITE);
		gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
		gd.heightHint = IMG_HEIGHT;
		gd.widthHint = IMG_WIDTH;
		outputDataArrow.setLayoutData(gd);
		String outputData = outputDataElement.getText();
		outputDataArrow.setImage((outputData != null && !outputData.isEmpty())? ARROW_GREY_DOCUMENT : ARROW_GREY);
		outputDataArrow.setToolTipText(CommonMessages.XEPipelineEditor_double_click_assign);
		
		outputDataPushDropTarget = createDropTarget(outputDataArrow);
		
		String outputDataLabelText = (outputData != null && !outputData.isEmpty())? outputData.substring(outputData.lastIndexOf('/')+1) : EMPTY;
		outputDataLabel = createComponentLabel(outputDataComposite, outputDataLabelText);
		
		outputDataArrow.setData(COMPONENT_IMG_GREY, ARROW_GREY_DOCUMENT);
		outputDataArrow.setData(COMPONENT_IMG_GREY_SELECTED, ARROW_GREY_SELECTED_DOCUMENT);
		outputDataArrow.setData(COMPONENT_IMG_GREEN, ARROW_GREEN_DOCUMENT);
		outputDataArrow.setData(COMPONENT_IMG_RED, ARROW_RED_DOCUMENT);
		
		outputDataComposite.setData(COMPONENT_LABEL, outputDataLabel);
		outputDataComposite.setData(COMPONENT_ARROW, outputDataArrow);
		outputDataComposite.setData(COMPONENT_ELEMENT, outputDataElement);
		outputDataComposite.setData(COMPONENT_FILTER, FileFilter.ALL_FILES);
		outputDataComposite.setData(COMPONENT_DESC, ComponentDesc.OUTPUT_DOCUMENT);
		
		outputDataArrow.addMouseTrackListener(createMouseTracklistener(outputDataComposite));
		outputDataArrow.addMouseListener(createMouseListener(outputDataComposite));
		outputDataArrow.setMenu(createComponentContextMenu(outputDataComposite));
		outputDataPushDropTarget.addDropListener(createDropListener(outputDataComposite));
		
		return outputDataComposite;
	}
	
	/**
	 * Depends on init having set the slot elements. It binds the Run and Generate Jar actions to
	 * this editor, then builds a scrollable five-column grid holding the titles, the groups, the
	 * components and the description pane.
	 */
	public void createPartControl(final Composite parent) {
		actionBarContributor = (PipelineActionBarContributor) getEditorSite().getActionBarContributor();
		runXslFlowAction =  (RunXSLFlowAction)actionBarContributor.getAction("de.lanritro.xe.actions.RunXSLFlow");
		// Passing this editor lets the two actions work on this pipeline's document.
		runXslFlowAction.setActiveEditor(null, this);
		generateJarAction = (GenerateJarAction)actionBarContributor.getAction("de.lanritro.xe.actions.generateJar");
		generateJarAction.setActiveEditor(null, this);
		
			ScrolledComposite sc= new ScrolledComposite(parent,SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setLayout(new FillLayout());
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			sc.setLayoutData(gd);
			sc.setBackground(COLOR_WHITE);
			sc.setExpandHorizontal(true);
			sc.setExpandVertical(true);
			// Below 640 by 360 pixels the scrolled composite shows scroll bars instead of
			// shrinking the grid further.
			sc.setMinSize(640, 360);

			 
			composite = new Composite(sc, SWT.NONE);
				composite.setBackground(COLOR_WHITE);
				// Five columns: the input and output titles and groups span two each and mapping
				// spans one, 2 + 1 + 2 = 5.
				composite.setLayout(new GridLayout(5, false));
				gd = new GridData(SWT.FILL, SWT.FILL, true, true);
				composite.setLayoutData(gd);
				// Right-clicking the background offers Run, Generate Jar and Remove All.
				composite.setMenu(createMainCompositeContextMenu(parent));
				
			
				// XEPipeline
				Label label = new Label(composite, SWT.NONE);
				label.setBackground(COLOR_WHITE);
				label.setText(CommonMessages.XEPipelineEditor_xsl_pipeline);
				gd = new GridData(SWT.CENTER, SWT.TOP, true, true);
				gd.horizontalSpan = 5;
				label.setLayoutData(gd);
			
				
				//input group
				Label inputGroupTitleLabel = new Label(composite, SWT.NONE);
				gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
				gd.horizontalSpan = 2;
				inputGroupTitleLabel.setBackground(COLOR_WHITE);
				inputGroupTitleLabel.setLayoutData(gd);
				inputGroupTitleLabel.setText(CommonMessages.PipelineEditor_Input);

				//mapping group
				Label mappingGroupTitleLabel = new Label(composite, SWT.NONE);
				gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
				mappingGroupTitleLabel.setBackground(COLOR_WHITE);
				mappingGroupTitleLabel.setLayoutData(gd);
				mappingGroupTitleLabel.setText(CommonMessages.PipelineEditor_Mapping);
				
				//output group
				Label outputGroupTitleLabel = new Label(composite, SWT.NONE);
				gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
				gd.horizontalSpan = 2;
				outputGroupTitleLabel.setLayoutData(gd);
				outputGroupTitleLabel.setBackground(COLOR_WHITE);
				outputGroupTitleLabel.setText(CommonMessages.PipelineEditor_Output);
				
				
			
				inputGroup = new Group(composite, SWT.NONE);
				inputGroup.setLayout(new GridLayout(2,true));
				gd = new GridData(SWT.FILL, SWT.TOP, true, true);
				gd.horizontalSpan = 2;
				// The minimum width leaves room for the two component columns of at least 110
				// pixels each.
				gd.minimumWidth = 240;
				inputGroup.setLayoutData(gd);
				inputGroup.setBackground(COLOR_WHITE);
				
				 mappingGroup = new Group(composite, SWT.CENTER);
				 mappingGroup.setLayout(new GridLayout());
				 gd = new GridData(SWT.CENTER, SWT.TOP, true, true);
				 gd.minimumWidth = 120;
				 mappingGroup.setLayoutData(gd);
				 mappingGroup.setBackground(COLOR_WHITE);
				
				outputGroup = new Group(composite, SWT.NONE);
				outputGroup.setLayout(new GridLayout(2,true));
				gd = new GridData(SWT.FILL, SWT.TOP, true, true);
				gd.horizontalSpan = 2;
				gd.minimumWidth = 240;
				outputGroup.setLayoutData(gd);
				outputGroup.setBackground(COLOR_WHITE);

				// Creation order fixes the column order: input document before input adapter, then
				// mapping, output adapter and output document. Only the input document composite
				// is kept, because the key listener is attached to it.
				Composite inputDataComposite = createInputDocumentComposite(inputGroup);
				createInputAdapterComposite(inputGroup);
				createMappingComposite(mappingGroup);
				createOutputAdapterComposite(outputGroup);
				createOutputDocumentComposite(outputGroup);
				
				// A click on empty background goes back to the general tips and un-highlights
				// every component.
				composite.addMouseListener(new MouseListener(){

					public void mouseDoubleClick(MouseEvent e) {}

					public void mouseDown(MouseEvent e) {}

					public void mouseUp(MouseEvent e) {
						descGroup.setText(ComponentDesc.TIPS.getTitle());
						descLabel.setText(ComponentDesc.TIPS.getDesc());
						deselectAll();
					}
					
				});

				descGroup = new Group(composite, SWT.NONE);
				descGroup.setLayout(new GridLayout());
				// The span and height are set after setLayoutData, which still works because
				// GridLayout reads this same GridData object when it lays out.
				gd = new GridData(SWT.FILL, SWT.FILL, true, false);
				descGroup.setLayoutData(gd);
				gd.horizontalSpan = 5;
				gd.heightHint = 120;
				descGroup.setBackground(COLOR_WHITE);
				descGroup.setText(ComponentDesc.TIPS.getTitle());
				
				descLabel = new Label(descGroup, SWT.NONE);
				gd = new GridData(SWT.FILL, SWT.FILL, true, true);
				descLabel.setLayoutData(gd);
				descLabel.setBackground(COLOR_WHITE);
				descLabel.setText(ComponentDesc.TIPS.getDesc());

			//check/uncheck run flow enabled and disabled
			boolean disableCondition = inputDataElement.getText().isEmpty() && inputAdapterElement.getText().isEmpty();
			if(runXslFlowAction != null) runXslFlowAction.setEnabled(!disableCondition);

			//Add Keylistener to react for Selected Files-> remove or enter
			inputDataComposite.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {
					String selectedElementText = (selectedElement == null)? EMPTY : selectedElement.getText();

					// key "Del" to remove selected file if selectedText is filled
					if(e.keyCode == SWT.DEL && !selectedElementText.isEmpty()){
						remove(selectedElement, selectedArrow, selectedLabel);
					}

					// key "enter" to open selected File if selectedText is filled
					if(e.keyCode == SWT.CR && !selectedElementText.isEmpty()){
						openFile(new Path(selectedElementText));
					}

					// key "Insert" to open selected File if selectedText is filled
					if(e.keyCode == SWT.INSERT  && !selectedElementText.isEmpty()){
						openFile(new Path(selectedElementText));
					}
				}
				public void keyReleased(KeyEvent e) {}

			});


			// The content is set once the grid is complete; together with expand and the minimum
			// size this makes the grid fill the view or scroll.
			sc.setContent(composite);
			CommonActivator.helpSystem.setHelp(parent, "de.lanritro.xe.help.help_PipelineEditor");
	}
  /**
   * saves changes no the actual file
   */
	public void doSave(IProgressMonitor monitor) {
		// Assumes the editor input is a FileEditorInput and writes back to that same file.
		IFile ifile = ((FileEditorInput) getEditorInput()).getFile();
		save(ifile,monitor);
	}
  /**
   * saves changes no a new actual file
   */
	public void doSaveAs() {
		SaveAsDialog saveAsDialog = new SaveAsDialog(getEditorSite().getShell());
		
		// get input file from FileEditorInput
		IFile ifile = ((FileEditorInput) getEditorInput()).getFile();
		// set original file as target
		saveAsDialog.setOriginalFile(ifile);
		// The dialog starts from the current file, and the editor is not changed unless it returns
		// OK.
		saveAsDialog.open();
		
		// if the dialog was confirmed...
		if(saveAsDialog.getReturnCode() == Window.OK){
			// ...get IFile with path for new file and...
			IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(saveAsDialog.getResult());
			//... save file
			save(newFile, null);
			//... set input file to newFile
			setInput(new FileEditorInput(newFile));
			//change part name to newFile.name
			setPartName(newFile.getName());
		}
	}
	public Label getInputAdapterArrow() {
		return inputAdapterArrow;
	}
	public Label getInputDataArrow() {
		return inputDataArrow;
	}
	public Label getMappingArrow() {
		return mappingArrow;
	}
	public Label getOutputAdapterArrow() {
		return outputAdapterArrow;
	}
	public Label getOutputDataArrow() {
		return outputDataArrow;
	}

	/**
	 * Returns the live document; changing its slot elements marks the editor dirty on the next
	 * isDirty check.
	 */
	public Document getPipelineDocument() {
		return pipelineDocument;
	}
	
	/**
	 * The Method getSelectedFileExtension
	 * can be used to retreive the marked file format in the navigator.
	 * should only be used intern from this class. or with care. 
	 * @return the format of the selectedfile
	 */
	@SuppressWarnings("deprecation")
	String getSelectedFileExtension() {
		// This reads the extension from the active view, on the basis that the drag started there.
		// It returns null when the active part is not one of these three views, nothing is
		// selected, the selection is not a file, or the file has no extension.
		Object o = null;
		IFile file = null;
		String extension = null;
		// The active part is cast to a view; the drag is expected to start in a navigator-like
		// view.
		IViewPart activePart = (IViewPart) XSLEasy.getActiveWorkbenchWindow().getActivePage().getActivePart();
		// ProjectExplorer is a CommonNavigator subclass, so the CommonNavigator branch below is
		// the one that handles it.
		if((activePart instanceof ResourceNavigator) || (activePart instanceof PackageExplorerPart)
				|| (activePart instanceof ProjectExplorer)){
			if(activePart instanceof ResourceNavigator){
				o = ((ResourceNavigator)activePart).getViewer();
			}else if(activePart instanceof PackageExplorerPart){
				o = ((PackageExplorerPart)activePart).getTreeViewer();
			}else if(activePart instanceof CommonNavigator){
				o = ((CommonNavigator)activePart).getCommonViewer();
			}
			if(o != null) o = ((TreeSelection) ((TreeViewer) o).getSelection()).getFirstElement();
			if(o instanceof IFile) file = (IFile) o;
			if(file != null) extension = file.getFileExtension();
			// A file "a.xsl" gives "*.xsl", the same form the drop filters are compared against.
			if(extension != null && !extension.isEmpty()) extension = "*." + extension;
		}

		return extension;
	}

	/**
	 * Kept in a field so the listener can unregister itself when a part closes.
	 */
	IPartListener listener = null;
  /**
   * initializes the editor with the pipeline file
   */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Site and input must be set before anything else uses getEditorInput or getSite.
		setSite(site);
		setInput(input);
		setPartName(input.getName());

		// Only a FileEditorInput is parsed; with any other input the slot elements stay null.
		if(input instanceof FileEditorInput){
			InputStream is = null;
			try {
				is = ((FileEditorInput)input).getURI().toURL().openStream();
				pipelineDocument = new SAXReader().read(is);
				initialDocument = pipelineDocument.asXML();
				Element rootElement = pipelineDocument.getRootElement();
				// Each component is a child of the root element named by its ComponentDesc id. Its
				// text holds a full workspace path such as "/proj/maps/a.xsl", and empty text
				// means unassigned. If reading fails, the error is logged and the editor does not
				// open.
				inputDataElement = rootElement.element(ComponentDesc.INPUT_DOCUMENT.getId());
				inputAdapterElement = rootElement.element(ComponentDesc.INPUT_ADAPTER.getId());
				mappingElement = rootElement.element(ComponentDesc.MAPPING.getId());
				outputAdapterElement = rootElement.element(ComponentDesc.OUTPUT_ADAPTER.getId());
				outputDataElement  = rootElement.element(ComponentDesc.OUTPUT_DOCUMENT.getId());
			} catch (MalformedURLException e) {
				XSLEasy.logException(e);
				throw new PartInitException(e.getMessage(), e);
			} catch (IOException e) {
				XSLEasy.logException(e);
				throw new PartInitException(e.getMessage(), e);
			} catch (DocumentException e) {
				XSLEasy.logException(e);
				throw new PartInitException(e.getMessage(), e);
			} finally {
				// The stream is closed on success and failure alike.
				Utils.closeStream(is);
			}
		}
		//define close
		final IPartService partService = site.getWorkbenchWindow().getPartService();
		// Listens to the workbench window's part events for the license check.
		listener=new IPartListener(){

			public void partActivated(IWorkbenchPart part) {
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

			// Removes the listener whenever any part in the window closes, not only this editor.
			public void partClosed(IWorkbenchPart part) {
				partService.removePartListener(listener);
			}

			public void partDeactivated(IWorkbenchPart part) {
			}

			// Any part opened in the window triggers the check; when the license check fails the
			// editor closes without a save prompt.
			public void partOpened(IWorkbenchPart part) {
				if(!LicenseHelper.checkLicense()){
					close(false);
				}
			}

		};
		partService.addPartListener(listener);
	}
  /**
   * Predicate to check whether the content of the document has changed or not.
   */
	public boolean isDirty() {
		// Plain string comparison of the serialized XML: any edit makes it dirty, and text edited
		// back to exactly its original form reads as clean again.
		String initDoc = initialDocument;
		String actualDoc = pipelineDocument.asXML();
		
		boolean identic = actualDoc.equals(initDoc);
		return !identic;
	}
  /**
   * is saveAs allowed
   */
	public boolean isSaveAsAllowed() {
		// Save As is always offered; doSaveAs handles both new and existing targets.
		return true;
	}
  /**
   * open the given file
   * @param filePath
   * @return the openen editor
   */ 
	IEditorPart openFile(IPath filePath){
		// Resolves the workspace path and opens it in the registry's default editor for its name,
		// or in the system external editor when there is none. XSL files are always sent to the
		// multi-page XSLT editor. Returns the opened editor, or null when the file does not exist.
		IEditorPart openedEditor = null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile file = workspace.getRoot().getFile(filePath);
		// A missing file shows an error naming it and returns null, so callers such as the
		// double-click handler keep a null editor.
		if(!file.exists())
		{
			CommonActivator.openError(getEditorSite().getShell(), CommonMessages.XEPipelineEditor_error_opening_file,
					CommonMessages.XEPipelineEditor_resource
							+ file.getName() + CommonMessages.XEPipelineEditor_is_not_found);
		return null;
			}

		IWorkbench wb = PlatformUI.getWorkbench();

		IEditorDescriptor editorDescriptor = wb.getEditorRegistry().getDefaultEditor(file.getName());
		if(editorDescriptor == null)
			editorDescriptor= wb.getEditorRegistry().findEditor(EXTERNAL_EDITOR_ID);

		// Builds the "*.ext" form used by FileFilter, so "map.xsl" gives "*.xsl".
		String extension = "";
		extension += "*.";
		extension += file.getFileExtension();
		String editorId = editorDescriptor.getId();
		if(extension.equals(FileFilter.XSL_TRANSFORMATION.getExtension()))
			editorId = "de.lanritro.xe.XSLTEditorMultiPage";
			openedEditor = XSLEasy.openEditor(null, new FileEditorInput(file), editorId);
		// Mapping preparation follows the editorId chosen above.
		if(editorId.equals("de.lanritro.xe.XSLTEditorMultiPage")){
			handleOpeningMapping(file, openedEditor);
		}
		return openedEditor;
	}

	/**
	 * Prepares the mapping editor's source and target views from the pipeline's other slots, using
	 * generated samples when an adapter is set and the data document itself otherwise.
	 */
	private void handleOpeningMapping(IFile file, IEditorPart editorPart) {
		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		// Strips the last extension: "map.xsl" gives "map". It is reached only for files matching
		// the XSL filter, so the name contains a dot.
		String mappingFileName = file.getName().substring(0, file.getName().lastIndexOf("."));
		
		//create path for inputfile
		IPath inputForMappingPath = null;
		IPath outputForMappingPath = null;
		// With an input adapter, a sample input is generated next to the mapping, for example
		// "/p/maps/.tmpInput_map.xml", from the adapter and the input document. Without an adapter
		// the input document is used directly, and with neither the source stays unassigned.
		if(!inputAdapterElement.getText().isEmpty()){
			GenerateInputExampleAction genInputAction = new GenerateInputExampleAction();
			IPath inputAdapterPath = new Path(inputAdapterElement.getText());
			IFile inputAdapterFile = wsRoot.getFile(inputAdapterPath);
			
			ISelection selection = new StructuredSelection(inputAdapterFile);
			genInputAction.setSelection(selection);
			genInputAction.setInputPath(new Path(inputDataElement.getText()));
			
			inputForMappingPath = file.getFullPath().removeLastSegments(1).append(".tmpInput_"+mappingFileName +".xml");
			genInputAction.setOutputPath(inputForMappingPath);
			genInputAction.run();
		}else if(inputAdapterElement.getText().isEmpty() && !inputDataElement.getText().isEmpty()){
			inputForMappingPath = new Path(inputDataElement.getText());
		}
		
		//create path for outputfile
		if(!outputAdapterElement.getText().isEmpty()){
			GenerateOutputExampleAction genOutputAction = new GenerateOutputExampleAction();
			IPath outputAdapterPath = new Path(outputAdapterElement.getText());
			IFile outputAdapterFile = wsRoot.getFile(outputAdapterPath);
			ISelection selection = new StructuredSelection(outputAdapterFile);
			genOutputAction.setSelection(selection);
			outputForMappingPath = file.getFullPath().removeLastSegments(1).append(".tmpOutput_"+mappingFileName +".xml");
			genOutputAction.setInputPath(outputForMappingPath);
			genOutputAction.setOutputPath(new Path(outputDataElement.getText()));
			genOutputAction.run();
		}else if(outputAdapterElement.getText().isEmpty() && !outputDataElement.getText().isEmpty()){
			outputForMappingPath = new Path(outputDataElement.getText());
		}
		
		//set the inputpath and outputpath to the editor
		if(editorPart instanceof XSLTEditorMultiPageExtended){
			XSLTEditorMultiPageExtended xslEditor = (XSLTEditorMultiPageExtended)editorPart;
			IEditorPart activePage = xslEditor.getActiveEditorPage();
			if(activePage instanceof XSLTEditor)
			{
				de.lanritro.xslteditor.core.model.xml.Document sourceDoc = (de.lanritro.xslteditor.core.model.xml.Document) ((XSLTEditor)activePage).lineViewer.sourceViewer.getInput();
				de.lanritro.xslteditor.core.model.xml.Document targetDoc = (de.lanritro.xslteditor.core.model.xml.Document) ((XSLTEditor)activePage).lineViewer.targetViewer.getInput();
				
				if(inputForMappingPath != null){
					IFile inputFile = wsRoot.getFile(inputForMappingPath);
					String inputPath = inputFile.getLocation().toOSString();
					// AssignSchema gets the file-system location of the file, not the workspace
					// path, and runs later on the UI thread.
					Display.getCurrent().asyncExec(new AssignSchema(sourceDoc, inputPath));
				}
				if(outputForMappingPath != null){
					IFile outputFile = wsRoot.getFile(outputForMappingPath);
					String outputPath = outputFile.getLocation().toOSString();
					Display.getCurrent().asyncExec(new AssignSchema(targetDoc, outputPath));
				}
			}
		}
	}
	/**
	 * @return all labels of sub component's (names in Pipeline Editor)
	 */
	public Label[] getLabels() {
		// Fixed pipeline order: input document, input adapter, mapping, output adapter, output
		// document; getArrows and getElements use the same order, so equal indexes refer to the
		// same component.
		return new Label[]{inputDataLabel, inputAdapterLabel, mappingLabel, outputAdapterLabel, outputDataLabel};
	}
	/**
	 * @return all arrows of sub component's (images in Pipeline Editor)
	 */
	public Label[] getArrows() {
		return new Label[]{inputDataArrow, inputAdapterArrow, mappingArrow, outputAdapterArrow, outputDataArrow};
	}
	/**
	 * @return all elements of sub component's (XML-Elements in Pipeline-File)
	 */
	public Element[] getElements() {
		return new Element[]{inputDataElement, inputAdapterElement, mappingElement, outputAdapterElement, outputDataElement};
	}
	/**
	 *Removes the current component from pipeline
	 * @param componentElement
	 * @param componentArrow
	 * @param componentLabel
	 */
	public void remove(Element componentElement, Label componentArrow, Label componentLabel) {
		// Acts only when the slot has a file and both widgets are given; otherwise nothing changes
		// and no property change is fired.
		if(componentElement != null && !componentElement.getText().isEmpty() && componentArrow != null && componentLabel != null){

			// Clearing the text is what marks the slot empty for every other method and for the
			// saved file.
			componentElement.setText(EMPTY);
			componentArrow.setImage(ARROW_GREY);
			componentLabel.setText(EMPTY);

			firePropertyChange( IEditorPart.PROP_DIRTY );

			// Removing the last input source disables Run, using the same rule as assignFile.
			boolean disableCondition = inputDataElement.getText().isEmpty() && inputAdapterElement.getText().isEmpty();
			runXslFlowAction.setEnabled(!disableCondition);

			inputDataLabel.setBackground(COLOR_WHITE);
			inputAdapterLabel.setBackground(COLOR_WHITE);
			mappingLabel.setBackground(COLOR_WHITE);
			outputAdapterLabel.setBackground(COLOR_WHITE);
			outputDataLabel.setBackground(COLOR_WHITE);
		} 
	}
	/**
	 * Writes the document's XML to the given file, creating the file when needed. It then
	 * refreshes the workspace and takes a new clean snapshot. On I/O or core errors it logs and
	 * shows an error dialog; the editor stays dirty because the snapshot is not updated.
	 */
	private void save(IFile ifile, IProgressMonitor monitor){
		InputStream is = null;
		
		boolean isFileExist = ifile.exists();
		try {
			is = new ByteArrayInputStream(pipelineDocument.asXML().getBytes(pipelineDocument.getXMLEncoding()));
			if(isFileExist){
				//save
				ifile.setContents(is, IFile.FORCE, monitor);
			}else{
				//create
				ifile.create(is, IFile.FORCE, monitor);
			}
			// Refreshes the whole workspace to full depth, not only this file's folder.
			ifile.getProject().getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
			initialDocument = pipelineDocument.asXML(); //reset the dirty state
			// Fired after the snapshot is reset, so the workbench now reads the editor as clean.
			firePropertyChange( IEditorPart.PROP_DIRTY );
			
		} catch (IOException e) {
			XSLEasy.logException(e);
			CommonActivator.openError(getSite().getShell(), e.getMessage(), e.getMessage());
		} catch (PartInitException e) {
			XSLEasy.logException(e);
		} catch (CoreException e) {
			XSLEasy.logException(e);
			CommonActivator.openError(getSite().getShell(), e.getMessage(), e.getMessage());
		} finally {
			Utils.closeStream(is);
		}

	}
	
	@Override
	public void dispose() {
		// When the editor closes, every action except Generate Jar is taken out of the pipeline
		// menu. Only the first menu with that id is handled.
		// An editor whose file could not be read got no controls and no contributor.
		if(actionBarContributor == null) {
			super.dispose();
			return;
		}
		IActionBars actionBars = actionBarContributor.getActionBars();
		IMenuManager menuManager = actionBars.getMenuManager();
		IContributionItem[] items = menuManager.getItems();
		for(IContributionItem item : items){
			String itemId = item.getId();
			// the editor's menu bar holds its contributions wrapped
			if(item instanceof SubContributionItem) item = ((SubContributionItem) item).getInnerItem();
			// The pipeline menu is found by its id and must be a MenuManager once unwrapped; other
			// top-level items are skipped.
			if(itemId.equals("de.lanritro.xe.pipelineMenu") && item instanceof MenuManager){
				IContributionItem[] actionItems = ((MenuManager) item).getItems();
				for(IContributionItem actionItem : actionItems){
					if(actionItem instanceof ActionContributionItem){
						String actionId = ((ActionContributionItem)actionItem).getAction().getId();
						if(!actionId.equals("de.lanritro.xe.actions.generateJar")){
							((MenuManager) item).remove(actionItem);
						}
					}
				}
				// Only this one menu is cleaned, so the search stops here.
				break;
			}
		}
		
		super.dispose();
	}
	
	@Override
	public void setFocus() {
		// Before createPartControl has run, or after the controls are disposed, there is nothing
		// to focus.
		if(composite != null && !composite.isDisposed())
			composite.setFocus();
	}
}
