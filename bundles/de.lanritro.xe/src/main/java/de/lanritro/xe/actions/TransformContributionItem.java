/*
 * Shows an action as a drop-down tool item: clicking the button body runs the action, while the
 * arrow opens a pop-up menu. That menu can run the action, validate XML, validate the XSLT mapping
 * or open the XSL processor preference page. The tool item owns the pop-up menu and an image made
 * from the action's descriptor, and disposes both when it is disposed. dispose removes the part
 * listener from the part service if one is set.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Tool bar drop-down item running the transformation, with a menu for
 * validation and processor configuration. <br>
 * 
 */

public class TransformContributionItem extends ActionContributionItem {

	/**
	 * Part service given at construction; dispose unregisters the part listener from it.
	 */
	private final IPartService service;
	private IPartListener partListener;
	/**
	 * Set by fill; the selection handler reads its bounds to place the drop-down menu.
	 */
	ToolItem item;

	private final String DOTS = "..."; //$NON-NLS-1$

	/**
	 * Constructor
	 * @param partService 
	 * @param action 
	 */
	public TransformContributionItem(IPartService partService, IAction action) {
		super(action);
		this.service = partService;
	}

	/**
	 * Clean up.
	 */
	public void dispose() {
		if (partListener == null)
			return;

		service.removePartListener(partListener);
		// Clearing the field makes a second dispose call return at once.
		partListener = null;
	}


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.ActionContributionItem#fill(org.eclipse.swt.widgets.ToolBar, int)
	 */
	@Override
  public void fill(ToolBar parent, int index) {
		// Creates the button's context menu
		final Menu menu = new Menu(parent.getParent().getShell(), SWT.POP_UP);

		// This entry runs the same action as clicking the button body.
		MenuItem runItem = new MenuItem(menu, SWT.PUSH);
		runItem.setText(CommonMessages.TransformContributionItem_runItem_text);
		runItem.addSelectionListener(new SelectionListener(){
			// Default selection is forwarded so both kinds of selection act the same; the other
			// entries do likewise.
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e);	}
			public void widgetSelected(SelectionEvent e) {
				final IAction action=getAction();
				action.run();
			}
		});

		MenuItem validateXMLItem = new MenuItem(menu, SWT.PUSH);
		validateXMLItem.setText(CommonMessages.TransformContributionItem_validateXMLItem_text);
		validateXMLItem.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e);	}
			public void widgetSelected(SelectionEvent e) {
			 // Each click builds a new validation action and runs it at once.
			 ValidateXmlAction xmlValidation = new ValidateXmlAction();
			 xmlValidation.run();
			}
		});

		MenuItem validateXSLTItem = new MenuItem(menu, SWT.PUSH);
		validateXSLTItem.setText(CommonMessages.TransformContributionItem_validateXSLTItem_text);
		validateXSLTItem.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e);	}
			public void widgetSelected(SelectionEvent e) {
				// run shows the dialog reporting success or the error message.
				final ValidateMappingAction validateMappingAction = new ValidateMappingAction();
				validateMappingAction.run();
			}
		});

		MenuItem runConfigItem = new MenuItem(menu, SWT.PUSH);
		runConfigItem.setText(CommonMessages.TransformContributionItem_runConfigItem_text + DOTS);
		runConfigItem.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e);	}
			public void widgetSelected(SelectionEvent e) {
				// Opens the preference dialog on the XSL processor page, parented on the active
				// workbench shell, with no page filter and no data.
				PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(XSLEasy.getActiveWorkbenchShell(),
						"de.lanritro.xe.preferences.xslProcessorPreferencePage",//$NON-NLS-1$
						null, null);
				prefDialog.open();
			}
		});

		item = new ToolItem(parent, SWT.DROP_DOWN);
		// A new Image is created on every fill, so it needs the dispose listener below; the action
		// must have an image descriptor.
		final Image image = getAction().getImageDescriptor().createImage();
		item.setImage(image);
		// The image and the menu belong to this tool item and go with it.
		item.addDisposeListener(e -> {
			image.dispose();
			menu.dispose();
		});
		item.setToolTipText(CommonMessages.TransformContributionItem_item_text);
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// SWT.ARROW in the detail means the arrow part was clicked; any other selection is
				// the button body.
				if (event.detail == SWT.ARROW)
				{
					Rectangle rect = item.getBounds();
					// Bottom-left corner of the item, e.g. bounds x=40, y=2, height=22 give (40,
					// 24) in toolbar coordinates, converted to display coordinates because
					// Menu.setLocation expects them.
					Point pt = new Point(rect.x, rect.y + rect.height);
					pt = parent.toDisplay(pt);
					menu.setLocation(pt.x, pt.y);
					menu.setVisible(true);
				} else {
					getAction().run();
				}
			}
		});  
	}
}
