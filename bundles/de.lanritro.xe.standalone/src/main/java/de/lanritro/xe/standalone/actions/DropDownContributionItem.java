/*
 * Puts one drop-down tool item on a tool bar for a list of actions: the arrow opens a pop-up menu
 * holding the actions, and the button itself runs the first action. fill builds the menu from the
 * array in order, turning null entries into separators, then creates the tool item, whose
 * selection listener chooses between showing the menu and running the action. The menu, and the
 * images made for its items, are disposed along with the tool item.
 */
package de.lanritro.xe.standalone.actions;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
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
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DropDownContributionItem extends ActionContributionItem {
	 
    private final IPartService service;
    private IPartListener partListener;
    /**
     * Set by fill and read by the selection listener to place the menu under the item.
     */
    ToolItem item;
    private final IAction[] actions;
 
    /**
     * The first array element goes to the superclass and is the action the button runs; later
     * elements only appear in the menu.
     */
    public DropDownContributionItem(IPartService partService,IAction[] actions) {
        super(actions[0]);
        this.actions=actions;
        service = partService;
    }
 
    @Override
    public void dispose() {
        // Only a registered listener is removed, and clearing the field makes a second call do
        // nothing.
        if ( partListener == null )
            return;
        service.removePartListener( partListener );
        partListener = null;
    }
 
    @Override
    public void fill(final ToolBar parent, int index) {
        // A new menu is built on each fill; a pop-up menu takes a shell as its parent.
        final Menu menu = new Menu(parent.getParent().getShell(), SWT.POP_UP);
        for(final IAction action:actions)
        	if(action!=null) {
	            MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
	            menuItem.setText(action.getText());
	            // An action without an image descriptor gets a menu item without an image.
	            if(action.getImageDescriptor()!=null) {
	            	final Image image=action.getImageDescriptor().createImage();
	            	menuItem.setImage(image);
	            	menuItem.addListener(SWT.Dispose, event -> image.dispose());
	            }
	            menuItem.addSelectionListener(new SelectionListener(){
					public void widgetDefaultSelected(SelectionEvent e) {
						// A default selection is handled like a normal click, running the same
						// action.
						widgetSelected(e);
					}
					@Override
					public void widgetSelected(SelectionEvent e) {
		                action.run();
					}
				});
        	}
        	else
        		new MenuItem (menu, SWT.SEPARATOR);
        
        item = new ToolItem(parent, SWT.DROP_DOWN);
        ISharedImages images=PlatformUI.getWorkbench().getSharedImages();
        // Shared images belong to the workbench and are not disposed here.
        item.setImage(images.getImage(ISharedImages.IMG_TOOL_NEW_WIZARD));
        
        item.setDisabledImage(images.getImage(ISharedImages.IMG_TOOL_NEW_WIZARD_DISABLED));
        item.setToolTipText(CommonMessages.DropDownContributionItem_new);
        item.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // ARROW detail means the arrow part was clicked. The menu opens at the item's
                // bottom-left corner, converted from tool bar to display coordinates; e.g. bounds
                // x=40, y=2, height=22 give the tool bar point (40,24). Any other click runs the
                // first action.
                if ( event.detail == SWT.ARROW ) {
                    Rectangle rect = item.getBounds();
                    Point pt = new Point(rect.x, rect.y + rect.height);
                    pt = parent.toDisplay(pt);
                    menu.setLocation(pt.x, pt.y);
                    menu.setVisible(true);
                }
                else
                    getAction().run();
            }
        });
        // The menu and its item images go with the tool item, e.g. when the tool bar is refilled.
        item.addListener(SWT.Dispose, event -> menu.dispose());
 
    }
 
}
