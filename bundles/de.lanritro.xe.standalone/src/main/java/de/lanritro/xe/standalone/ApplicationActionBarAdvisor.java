/*
 * Builds the menu bar and tool bar of the standalone workbench window. makeActions creates the
 * workbench, wizard and view actions, stores them in fields and registers most of them with the
 * advisor. fillMenuBar then arranges those same instances into the File, Edit, Window and Help
 * menus, with group markers where other contributions can attach. fillCoolBar places a subset of
 * them on three tool bars. The fill methods read the fields set in makeActions, so makeActions
 * must run first; the workbench's ActionBarAdvisor does this when it fills the action bars.
 */
package de.lanritro.xe.standalone;

import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.p2.update.UpdateAction;
import de.lanritro.xe.actions.NewFileAction;
import de.lanritro.xe.standalone.actions.AboutAction;
import de.lanritro.xe.standalone.actions.DropDownContributionItem;
import de.lanritro.xe.standalone.actions.ShowViewAction;
import de.lanritro.xe.standalone.img.StandaloneIcon;
import de.lanritro.xe.views.XEBrowserView;
import de.lanritro.xe.wizards.createWizard.AdapterCreateWizard;
import de.lanritro.xe.wizards.createWizard.IdentityMappingCreateWizard;
import de.lanritro.xe.wizards.createWizard.XMLCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLPipelineCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLTCreateWizard;
import de.lanritro.xe.wizards.createWizard.XSLTProjectCreateWizard;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.actions.NewExampleAction;
import org.eclipse.ui.actions.NewWizardAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.provisional.application.IActionBarConfigurer2;
import org.eclipse.ui.wizards.newresource.BasicNewFolderResourceWizard;
import org.eclipse.wst.xsd.ui.internal.wizards.NewXSDWizard;

/**
 * Actions - ActionFactory.IWorkbenchAction instances creates most of the default
 * actions in the Workbench menu.
 * 
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor 
{	
	/**
	 * View ids passed to ShowViewAction; each one must match a view id declared in the running
	 * platform for the action to open anything.
	 */
	private static final String ERROR_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView";
	private static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView";
	/**
	 * Ids of the Show View and New submenus built in fillMenuBar.
	 */
	private static final String SHOWVIEW_MENU_ID = "de.lanritro.xe.standalone.showViewMenu";
	private static final String NEW_MENU_ID = "de.lanritro.xe.standalone.newMenu";
	
	/**
	 * Bundle ids used with Platform.getBundle to look up icon files that live inside those
	 * bundles.
	 */
	private static final String ECLIPSE_UI_IDE_BUNDLE_ID = "org.eclipse.ui.ide";
	private static final String ECLIPSE_UI_BUNDLE_ID = "org.eclipse.ui";
	private static final String WST_XSD_UI_BUNDLE_ID = "org.eclipse.wst.xsd.ui";
	
	
	/**
	 * Each action field below is assigned in makeActions and later read by fillMenuBar and
	 * fillCoolBar, so the same instance appears in every menu or tool bar that shows it.
	 */
	private IAction newWizardAction;
	private NewFileAction newXSLTProjectAction;
	private NewFileAction newFolderAction;
	private NewFileAction newXMLFileAction;
	private NewFileAction newXSLFileAction;
	private NewFileAction newXMLSchemaFileAction;
	private NewFileAction newAdapterFileAction;
	private NewFileAction newXSLPipelineAction;
	private IAction newExampleAction;
	private NewFileAction newIdentityMappingFileAction;
	
	private IWorkbenchAction saveAction;
    private IWorkbenchAction saveAsAction;
    private IWorkbenchAction saveAllAction;
    private IWorkbenchAction revertAction;
    private IWorkbenchAction moveAction;
    private IWorkbenchAction renameAction;
    private IWorkbenchAction refreshAction;
    private IWorkbenchAction exportAction;
    private IWorkbenchAction importAction;

    private IWorkbenchAction printAction;
    /**
     * Held as a contribution item rather than an action, so it is not passed to register.
     */
    private IContributionItem reOpenItem;
    private IWorkbenchAction exitAction;

    private IWorkbenchAction undoAction;
    private IWorkbenchAction redoAction;
    private IWorkbenchAction cutAction;
    private IWorkbenchAction copyAction;
    private IWorkbenchAction pasteAction;
    private IWorkbenchAction deleteAction;
    private IWorkbenchAction selectAllAction;

    private IWorkbenchAction findreplaceAction;
    
    private ShowViewAction showNavigatorViewAction;
    private ShowViewAction showPropertiesViewAction;
    private ShowViewAction showBrowserAction;
    private ShowViewAction showConsoleViewAction;
    private ShowViewAction showErrorLogViewAction;
    private ShowViewAction showProblemViewAction;
    
    private IWorkbenchAction resetPerspective;
    private IWorkbenchAction preferencesAction;
    
    /**
     * Assigned only when the workbench has an intro; it stays null otherwise, and fillMenuBar
     * checks the same condition before adding it.
     */
    private IWorkbenchAction introAction;
    private IWorkbenchAction helpContentAction;
    private IWorkbenchAction helpSearchAction;
    private IWorkbenchAction dynamicHelpAction;
    
    private Action updateAction;
    
    private Action aboutAction;
    
    /**
     * Drop-down tool bar item that offers the New wizards; it is built at the end of makeActions
     * and placed on the file tool bar in fillCoolBar.
     */
    private DropDownContributionItem newItem;
	
	/**
	 * The configurer is handed to the superclass; fillCoolBar reads it back through
	 * getActionBarConfigurer.
	 */
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) 
	{
		super(configurer);
	}
    
    /**
     * Creates every action used by the menus and tool bars. register hands each action to the
     * advisor so its key binding works and it is disposed with the window. The New wizard actions
     * must exist before the drop-down item at the end is built, because the drop-down receives
     * them in an array.
     */
    protected void makeActions(IWorkbenchWindow window) 
    {	
    	
    	// File > new
    	
    	newXSLFileAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_newXSLT, new XSLTCreateWizard(), CommonIcon.XSL_ICON.getImageDescriptor());
    	// The stylesheet and identity mapping wizards both use the XSL icon, so the two look the
    	// same in menus.
    	register(newXSLFileAction);
    	
    	newIdentityMappingFileAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_newIdentityMapping, new IdentityMappingCreateWizard(), CommonIcon.XSL_ICON.getImageDescriptor());
    	register(newIdentityMappingFileAction);
    	
    	// imageDesc is reused for each following action; each block reassigns it before use.
    	ImageDescriptor imageDesc = CommonIcon.XML_ICON_TINY.getImageDescriptor();
    	newXMLFileAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_newXML, new XMLCreateWizard(), imageDesc);
    	register(newXMLFileAction);
    	
    	// The XSD icon is read from the XSD UI bundle by path. When the resource is not found,
    	// imageDesc becomes null and the action is built without an icon rather than failing.
    	URL imageURL = Platform.getBundle(WST_XSD_UI_BUNDLE_ID).getResource("/icons/XSDFile.gif");
    	imageDesc = imageURL == null ? null : ImageDescriptor.createFromURL(imageURL);
    	newXMLSchemaFileAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_newXSD, new NewXSDWizard(), imageDesc);
    	register(newXMLSchemaFileAction);
    	
    	imageDesc = CommonIcon.FUNC_ADPTR_ICON_TINY.getImageDescriptor();
    	newAdapterFileAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_newAdapter, new AdapterCreateWizard(), imageDesc);
    	register(newAdapterFileAction);
    	
    	imageDesc = CommonIcon.PIPELINE_ICON.getImageDescriptor();
    	newXSLPipelineAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_pipeline, new XSLPipelineCreateWizard(), imageDesc);
    	register(newXSLPipelineAction);
    	
    	
    	// Bound to the window; fillMenuBar shows it only when the example wizard category exists.
    	newExampleAction = new NewExampleAction(window);
		
		// The project and folder icons come from the IDE bundle by path, with the same null
		// fallback when a file is not found.
		imageURL = Platform.getBundle(ECLIPSE_UI_IDE_BUNDLE_ID ).getResource("/icons/full/etool16/newprj_wiz.png");
		imageDesc = imageURL == null ? null : ImageDescriptor.createFromURL(imageURL);
		newXSLTProjectAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_newProject, new XSLTProjectCreateWizard(), imageDesc);
		register(newXSLTProjectAction);
		
		imageURL = Platform.getBundle(ECLIPSE_UI_IDE_BUNDLE_ID).getResource("/icons/full/etool16/newfolder_wiz.png");
		imageDesc = imageURL == null ? null : ImageDescriptor.createFromURL(imageURL);
		// The folder action wraps the platform's basic new-folder wizard instead of one of this
		// application's own wizards.
		newFolderAction = new NewFileAction(CommonMessages.ApplicationActionBarAdvisor_newFolder, new BasicNewFolderResourceWizard(), imageDesc);

		
		// File
		
		saveAction = ActionFactory.SAVE.create(window);
        register(saveAction);
    
        saveAsAction = ActionFactory.SAVE_AS.create(window);
        register(saveAsAction);
        
        saveAllAction = ActionFactory.SAVE_ALL.create(window);
        register(saveAllAction);
        
        revertAction = ActionFactory.REVERT.create(window);
        register(revertAction);
        
        moveAction = ActionFactory.MOVE.create(window);
        register(moveAction);
        
        renameAction = ActionFactory.RENAME.create(window);
        register(renameAction);
        
        // The refresh icon is looked up before the action is created and then replaces the factory
        // default. If the file is not found, a null descriptor is set.
        imageURL = Platform.getBundle(ECLIPSE_UI_BUNDLE_ID).getResource("/icons/full/elcl16/refresh_nav.png");
		imageDesc = imageURL == null ? null : ImageDescriptor.createFromURL(imageURL);
		refreshAction = ActionFactory.REFRESH.create(window);
		refreshAction.setImageDescriptor(imageDesc);
		register(refreshAction);
		
        exportAction = ActionFactory.EXPORT.create(window);
        register(exportAction);
        
        importAction = ActionFactory.IMPORT.create(window);
        register(importAction);

        printAction = ActionFactory.PRINT.create(window);
        register(printAction);
    
        
        exitAction = ActionFactory.QUIT.create(window);
        register(exitAction);

        // Contribution item that lists recently opened editors in the File menu.
        reOpenItem = ContributionItemFactory.REOPEN_EDITORS.create(window);
   
        
        // Edit 
        
        undoAction = ActionFactory.UNDO.create(window);
        register(undoAction);
   
        redoAction = ActionFactory.REDO.create(window);
        register(redoAction);
   
        cutAction = ActionFactory.CUT.create(window);
        register(cutAction);
       
        copyAction = ActionFactory.COPY.create(window);
        register(copyAction);
   
        pasteAction = ActionFactory.PASTE.create(window);
        register(pasteAction);
   
        deleteAction = ActionFactory.DELETE.create(window);
        register(deleteAction);
   
        selectAllAction = ActionFactory.SELECT_ALL.create(window);
        register(selectAllAction);
        
        
        // The factory FIND action is the one placed at the end of the Edit menu as find/replace.
        findreplaceAction = ActionFactory.FIND.create(window);
        register(findreplaceAction);

    	
        //	Window > ShowView 
        
        showNavigatorViewAction = new ShowViewAction("de.lanritro.xe.views.navigator", CommonMessages.ApplicationActionBarAdvisor_navigator);
        register(showNavigatorViewAction);
        
        showPropertiesViewAction = new ShowViewAction("org.eclipse.ui.views.PropertySheet", CommonMessages.ApplicationActionBarAdvisor_properties);
    	register(showPropertiesViewAction);
    	
    	// The browser's label comes from the view class constant rather than the message bundle.
    	showBrowserAction = new ShowViewAction("de.lanritro.xe.views.xebrowser", XEBrowserView.NAME);
        register(showBrowserAction);
    	
    	
        showConsoleViewAction = new ShowViewAction(CONSOLE_VIEW_ID, CommonMessages.ApplicationActionBarAdvisor_console);
        register(showConsoleViewAction);
        
        showErrorLogViewAction = new ShowViewAction(ERROR_LOG_VIEW_ID, CommonMessages.ApplicationActionBarAdvisor_errorLog);
        register(showErrorLogViewAction);

        
        showProblemViewAction = new ShowViewAction("org.eclipse.ui.views.ProblemView", CommonMessages.ApplicationActionBarAdvisor_problems);
        register(showProblemViewAction);
        
       resetPerspective = ActionFactory.RESET_PERSPECTIVE.create(window);
       register(resetPerspective);
       
       preferencesAction = ActionFactory.PREFERENCES.create(window);
       // The factory preferences icon is replaced with the application's own icon, which is also
       // what the window tool bar shows.
       preferencesAction.setImageDescriptor(StandaloneIcon.PREFERENCES.getImageDescriptor());
       register(preferencesAction);
       
       
       // The intro action is created only when an intro is configured, which keeps the Help menu
       // from holding an action with nothing to open.
       if (StandaloneActivator.getDefault().getWorkbench().getIntroManager().hasIntro()) {
			introAction = ActionFactory.INTRO.create(window);
			register(introAction);
		}
       
       
       
       helpContentAction = ActionFactory.HELP_CONTENTS.create(window);
       register(helpContentAction);
       
       helpSearchAction = ActionFactory.HELP_SEARCH.create(window);
       register(helpSearchAction);
       
       dynamicHelpAction = ActionFactory.DYNAMIC_HELP.create(window);
       register(dynamicHelpAction);
       
       // The update action is built with the application's icon image.
       updateAction = new UpdateAction(CommonIcon.XSL_EASY_ICON.getImage());
       register(updateAction);
       
        /*------------------------------------------------------------------
	    | create custom actions for the menu bar
	     *-----------------------------------------------------------------*/
        

       newWizardAction = new NewWizardAction(window);
       // Relabelled because it sits last in the New menu, after the specific wizards, as the entry
       // for every other wizard.
       newWizardAction.setText(CommonMessages.ApplicationActionBarAdvisor_other);
       
      

       
       
       //	XSLT File
       
       MenuManager xslSubmenu = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_xslt_stylesheet, "de.lanritro.xe.xslStylesheetSubmenu");
       xslSubmenu.add(newXSLFileAction);
       xslSubmenu.add(newIdentityMappingFileAction);
       
       // The array follows the order of the New menu built in fillMenuBar, with null entries at
       // the same places where that menu has separators. Unlike the menu, the example action is
       // listed here without the hasExamples check.
       newItem = new DropDownContributionItem(window.getPartService(), new IAction[]{
      		 newXSLTProjectAction,
      		 newFolderAction,
      		 null,
      		 newXSLFileAction,
      		 newIdentityMappingFileAction,
      		 newXMLFileAction,
      		 newXMLSchemaFileAction,
      		 newAdapterFileAction,
      		 newXSLPipelineAction,
      		 null,
      		 newExampleAction,
      		 null,
      		 newWizardAction,
       });
       
       aboutAction = new AboutAction();
       register(aboutAction);

       
   }
    
    /**
     * Asks the workbench's new-wizard registry for the category; a null result means no wizard is
     * registered under that id, which gives false.
     */
    protected boolean registryHasCategory(final String categoryId) 
    {
    	if(WorkbenchPlugin.getDefault().getNewWizardRegistry().findCategory(categoryId) != null)
    		return true;
    	else
    		return false;
    }
    
    private boolean hasExamples() 
    {
    	// True only when some installed wizard declares the examples category; fillMenuBar uses it
    	// to decide whether to show the example entry.
    	return registryHasCategory("org.eclipse.ui.Examples");
    }
    
    /*------------------------------------------------------------------
     | Fill the menu bar
      *-----------------------------------------------------------------*/
    
    protected void fillMenuBar(IMenuManager menuBar) 
    {
        // Top-level menus appear in the order they are added: File, Edit, then a group where
        // additional menus can be contributed, then Window and Help.
        MenuManager _fileMenu = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_file, IWorkbenchActionConstants.M_FILE);
        menuBar.add(_fileMenu);

        MenuManager _editMenu = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_edit, IWorkbenchActionConstants.M_EDIT);
        menuBar.add(_editMenu);
        menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        
        MenuManager _windowMenu = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_window, IWorkbenchActionConstants.M_WINDOW);
        menuBar.add(_windowMenu);
        
        MenuManager _helpMenu = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_help, IWorkbenchActionConstants.M_HELP);
        menuBar.add(_helpMenu);
	       
      
        
        // Show View submenu for the Window menu. The properties view action is registered for its
        // key binding but is not listed here.
        MenuManager _showViewMenuMgr = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_showView, SHOWVIEW_MENU_ID);
        _showViewMenuMgr.add(showNavigatorViewAction);
        _showViewMenuMgr.add(showBrowserAction);
        _showViewMenuMgr.add(showConsoleViewAction);
        _showViewMenuMgr.add(showErrorLogViewAction);
        _showViewMenuMgr.add(showProblemViewAction);
        
        
        MenuManager _newMenu = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_new, NEW_MENU_ID);
       
        
        // A separate submenu instance is built for the New menu so both stylesheet wizards sit
        // under one entry.
        MenuManager xslSubmenu = new MenuManager(CommonMessages.ApplicationActionBarAdvisor_xslt_stylesheet, CommonMessages.ApplicationActionBarAdvisor_2);
        xslSubmenu.add(newXSLFileAction);
        xslSubmenu.add(newIdentityMappingFileAction);
        
        _newMenu.add(newXSLTProjectAction);
        _newMenu.add(newFolderAction);
        _newMenu.add(new Separator());
        _newMenu.add(xslSubmenu);
       
        _newMenu.add(newXMLFileAction);
        _newMenu.add(newXMLSchemaFileAction);
        _newMenu.add(newAdapterFileAction);
        _newMenu.add(newXSLPipelineAction);
        _newMenu.add(new Separator());
        
		// With no examples category, the example entry and its separator are skipped, so the
		// separator added just above sits directly before the Other wizard entry.
		if (hasExamples())
		{
			_newMenu.add(newExampleAction);
			_newMenu.add(new Separator());
		}
		_newMenu.add(newWizardAction);
        
        _fileMenu.add(_newMenu);
        // Group marker after New where other contributions can add File menu items; group markers
        // themselves are invisible.
        _fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        _fileMenu.add(new Separator());
        
       
        _fileMenu.add(saveAction);
        _fileMenu.add(saveAsAction);
        _fileMenu.add(saveAllAction);
        _fileMenu.add(revertAction);
        _fileMenu.add(new Separator());
        
        _fileMenu.add(moveAction);
        _fileMenu.add(renameAction);
        _fileMenu.add(refreshAction);
        // SAVE_EXT, PRINT_EXT and OPEN_EXT are named anchors that contributed items can target,
        // placed after the edit-resource, print and separator blocks.
        _fileMenu.add(new GroupMarker(IWorkbenchActionConstants.SAVE_EXT));
        _fileMenu.add(new Separator());
        _fileMenu.add(printAction);
        _fileMenu.add(new GroupMarker(IWorkbenchActionConstants.PRINT_EXT));
        _fileMenu.add(new Separator());
        _fileMenu.add(new GroupMarker(IWorkbenchActionConstants.OPEN_EXT));
        _fileMenu.add(new Separator());
        _fileMenu.add(importAction);
        _fileMenu.add(exportAction);
        
        // Recently opened editors appear just before the MRU marker and the separator above Exit.
        _fileMenu.add(reOpenItem);
        _fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MRU));
        _fileMenu.add(new Separator());
       
        _fileMenu.add(exitAction);
        
        
        
       // The find.ext group is placed first, so items contributed to it appear above Undo.
       _editMenu.add(new GroupMarker("find.ext"));
       _editMenu.add(undoAction);
       _editMenu.add(redoAction);
       _editMenu.add(new Separator());
       _editMenu.add(cutAction);
       _editMenu.add(copyAction);
       _editMenu.add(pasteAction);
       _editMenu.add(new Separator());
       _editMenu.add(deleteAction);
       // Items contributed to the Edit menu's additions group land between Delete and Select All.
       _editMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
       _editMenu.add(selectAllAction);
       _editMenu.add(new Separator());
       _editMenu.add(findreplaceAction);
       
       
       
       // The Window menu receives the Show View submenu built above, then Reset Perspective and
       // Preferences.
       _windowMenu.add(_showViewMenuMgr);     
       _windowMenu.add(resetPerspective);
       _windowMenu.add(new Separator());
       _windowMenu.add(preferencesAction);
       
       
       // Same intro check as in makeActions; introAction is non-null exactly when this branch adds
       // it.
       if (StandaloneActivator.getDefault().getWorkbench().getIntroManager().hasIntro()) {
			_helpMenu.add(introAction);
		}
       
       _helpMenu.add(new Separator());
       _helpMenu.add(helpContentAction);
       
       
       _helpMenu.add(helpSearchAction);
       _helpMenu.add(dynamicHelpAction);
       // Contributed Help items fall between dynamic help and the update entry.
       _helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
       _helpMenu.add(new Separator());
       _helpMenu.add(updateAction);
       
       _helpMenu.add(new Separator());
       _helpMenu.add(aboutAction);

    }
    
    /**
     * Builds three tool bars in this order: file (the New drop-down and Save), window
     * (Preferences) and edit (clipboard plus undo and redo). The cast assumes the configurer
     * implements the provisional IActionBarConfigurer2 interface; newItem and the actions must
     * already exist from makeActions.
     */
    protected void fillCoolBar(ICoolBarManager coolBar) 
    {    	
    	IToolBarManager toolbar;
        IActionBarConfigurer2 configurer = (IActionBarConfigurer2) getActionBarConfigurer();
        
        toolbar = configurer.createToolBarManager();
        
        // The file tool bar is created by the configurer and registered under the standard file
        // tool bar id, so contributions that target that id can find it.
        coolBar.add(configurer.createToolBarContributionItem(toolbar, IWorkbenchActionConstants.TOOLBAR_FILE));
        
        toolbar.add(newItem);
        
        toolbar.add(saveAction);
       
        
        // The other two tool bars are plain managers with flat buttons and the RIGHT style for
        // text placement, wrapped in contribution items without an id.
        IToolBarManager windowToolbar = new ToolBarManager(SWT.FLAT
                | SWT.RIGHT);
        coolBar.add(new ToolBarContributionItem(windowToolbar));
        windowToolbar.add(preferencesAction);
        
        
        IToolBarManager editToolbar = new ToolBarManager(SWT.FLAT
                | SWT.RIGHT);
        // Undo and redo come after the clipboard buttons on the edit tool bar, which is the
        // reverse of their order in the Edit menu.
        coolBar.add(new ToolBarContributionItem(editToolbar));
        editToolbar.add(cutAction);
        editToolbar.add(copyAction);
        editToolbar.add(pasteAction);
        editToolbar.add(undoAction);
        editToolbar.add(redoAction);
    }
}
