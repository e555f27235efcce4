/*
 * Configures the main window of the standalone editor. It sizes the window to the display and
 * maximizes it, and strips the software-update entries from the Help menu and the open-files
 * action set from the File menu. It also keeps the shell title in step with the workspace location
 * and the active editor's file. The workbench calls these methods in its own order:
 * postWindowCreate prunes the File menu and attaches a part listener that calls refreshWindowTitle
 * on every part event. postWindowOpen then queues the license check and prunes the Help menu, and
 * preWindowShellClose saves the workspace before the shell closes.
 */
package de.lanritro.xe.standalone;

import de.lanritro.xe.license.LicenseHelper;
import de.lanritro.xslteditor.core.editors.StringEditorInput;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.ActionSetContributionItem;
import org.eclipse.ui.part.FileEditorInput;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
	/**
	 * Title prefix; refreshWindowTitle appends the workspace location and the file name to it,
	 * with HYPHEN between the parts.
	 */
	private final String XSLEASY = "xsl:easy";
	private final String EMPTY = "";
	private final String HYPHEN = " - ";
	/**
	 * Id of the top-level File menu that hideItems searches.
	 */
	private final String FILE_ID = "file";
	private final String OPEN_ACTIONID = "org.eclipse.ui.actionSet.openFiles";
	
	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
	{
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	public void preWindowOpen()
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		
		// The size is the bounds of the whole display; Display.getCurrent() is non-null only on
		// the UI thread, where the workbench calls this method.
		Rectangle bounds = Display.getCurrent().getBounds();
		configurer.setInitialSize(new Point(bounds.width,bounds.height));
		
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowMenuBar(true);
		configurer.setShowProgressIndicator(true);
		configurer.setShowPerspectiveBar(false);
	}
	
	public void postWindowOpen()
	{
		// The license check runs once the window is on screen (the e4 workbench calls this
		// method before it shows the shell). If it fails, the whole workbench is closed unless it
		// is closing already (a restart asked for meanwhile); the menu cleanup below has run by then.
		Display.getCurrent().asyncExec(new Runnable()
		{
			public void run()
			{
				if (!LicenseHelper.checkLicense() && !StandaloneActivator.getDefault().getWorkbench().isClosing())
				{
					StandaloneActivator.getDefault().getWorkbench().close(); 
				}
			}
		});
		
		//hide "Software updates" in help menu
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		IMenuManager menuManager = configurer.getActionBarConfigurer().getMenuManager();
		// Only the top-level item whose id is the Help menu id is searched. Each of its children
		// whose id starts with the p2 SDK prefix is removed, and children without an id are left
		// in place.
		IContributionItem[] contributionItems = menuManager.getItems();
		for(IContributionItem item:contributionItems)
		{			
			String id = item.getId();
			if(id.equals(IWorkbenchActionConstants.M_HELP))
			{
				for(IContributionItem cItem:((MenuManager)item).getItems())
				{
					if(cItem.getId() != null && cItem.getId().startsWith("org.eclipse.equinox.p2.ui.sdk"))
					{
						((MenuManager)item).remove(cItem);
					}
				}
			}
		}
	}
 
	@Override
	public void createWindowContents(Shell shell)
	{
		super.createWindowContents(shell);
		// Maximizing after the contents exist makes the window fill the screen whatever size
		// preWindowOpen set.
		shell.setMaximized(true);
	}

	@Override
	public void postWindowCreate()
	{
		// Menu pruning runs before the listener is attached. The listener needs the active page,
		// which exists once the window has been created, and each of its five callbacks just
		// recomputes the title.
		hideItems();
		getWindowConfigurer().getWindow().getActivePage().addPartListener(new IPartListener()
		{			
			@Override
			public void partActivated(IWorkbenchPart part)
			{
				refreshWindowTitle();
			}

			@Override
			public void partClosed(IWorkbenchPart part)
			{
				refreshWindowTitle();
			}

			@Override
			public void partOpened(IWorkbenchPart part)
			{
				refreshWindowTitle();
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part)
			{
				refreshWindowTitle();
			}

			@Override
			public void partDeactivated(IWorkbenchPart part)
			{
				refreshWindowTitle();
			}
		});
	}

	public boolean preWindowShellClose()
	{
		try
		{
			// The workspace is fully saved (true); a failure is only logged, and true is returned
			// in every case, so the shell always closes.
			ResourcesPlugin.getWorkspace().save(true, null);
		}
		catch (CoreException e)
		{
			StandaloneActivator.logException(e);
		}
		
		return true;
	}
	
	void refreshWindowTitle()
	{
		// Without an active page there is nothing to describe, so the title stays as it is.
		IWorkbenchPage page = getWindowConfigurer().getWindow().getActivePage();
		if(page == null)
			return;
		
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();

		// Without an editor the title is the prefix plus the workspace, e.g. xsl:easy -
		// /home/u/ws; an empty location gives xsl:easy alone.
		if(page.getActiveEditor() == null)
		{
			page.getWorkbenchWindow().getShell()
				.setText(XSLEASY +
						(workspace == null || workspace.isEmpty() ? EMPTY 
								: (HYPHEN + workspace)
								));
			return;
		}
		
		String filePath = null;
		
		IEditorInput input = page.getActiveEditor().getEditorInput();
		// Only a name, not a full path, goes into the title. For a StringEditorInput the name
		// comes from its local file, and any other input falls back to its display name.
		if(input instanceof FileEditorInput)
			filePath = ((FileEditorInput)input).getFile().getName();
		else if(input instanceof FileStoreEditorInput)
			filePath = ((FileStoreEditorInput)input).getName();
		else if(input instanceof StringEditorInput)
			filePath = ((StringEditorInput)input).getLocalFile().getName();
		else
			filePath = input.getName();
		
		// With an editor the name is appended, e.g. xsl:easy - /home/u/ws - style.xsl.
		page.getWorkbenchWindow().getShell()
			.setText(XSLEASY +
					(workspace == null || workspace.isEmpty() ? EMPTY 
							: (HYPHEN + workspace)
							) + 
					HYPHEN + 
					filePath);
	}
	
	private void hideItems()
	{
		IMenuManager menuManager = this.getWindowConfigurer().getActionBarConfigurer().getMenuManager();
		for(IContributionItem item:menuManager.getItems())
		{
			if(item instanceof MenuManager)
			{
				MenuManager manager = (MenuManager)item;
				// Only MenuManager items with id file are searched. Inside them,
				// ActionSetContributionItem entries from the open-files action set are removed and
				// all other entries stay.
				if(manager.getId().equals(FILE_ID))
				{
					MenuManager fileMenu = manager;
					for(IContributionItem menuItem:fileMenu.getItems())
					{
						if(menuItem instanceof ActionSetContributionItem &&
								((ActionSetContributionItem)menuItem).getActionSetId().equals(OPEN_ACTIONID))
						{
							fileMenu.remove(menuItem);
						}
					}
				}
			}
		}
	}
}
