package de.lanritro.xe.actions;

import de.lanritro.xe.XSLEasy;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.EditorSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Menu contribution listing the editors the file can be opened with.
 */
@SuppressWarnings("restriction")
public class OpenWithOthersMenu extends ContributionItem {

	private final IWorkbenchPage page;
	private final IAdaptable file;
	private final IEditorRegistry registry = PlatformUI.getWorkbench()
			.getEditorRegistry();

	/**
	 * Cached images
	 */
	private static Hashtable<ImageDescriptor, Image> imageCache = new Hashtable<ImageDescriptor, Image>(11);

	/**
	 * Id for the others part of the menu.
	 */
	public static final String ID = "org.eclipse.ui.OpenWithOthersMenu"; //$NON-NLS-1$

	/**
	 * Match flags used when opening an editor (input and id).
	 */
	private static final int MATCH_BOTH = IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID;

	/**
	 * A comparer to sort the editors alphabetically
	 */
	private static final Comparator<Object> comparer = new Comparator<Object>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object first, Object second) {
			String firstLabel = ((IEditorDescriptor) first).getLabel();
			String secondLabel = ((IEditorDescriptor) second).getLabel();
			return collator.compare(firstLabel, secondLabel);
		}
	};

	/**
	 * Creates a new contribution item for the active workbench page.
	 * <p>
	 * No target file resource is specified.
	 * </p>
	 * <p>
	 * <strong>NOTE:</strong> This constructor is for internal use only. Clients
	 * should not call.
	 * </p>
	 * 
	 * @param page
	 *            the active workbench page
	 * @deprecated use {@link #OpenWithOthersMenu(IWorkbenchPage, IAdaptable)}
	 *             so interactive dialogs can be parented correctly
	 */
	@Deprecated
	public OpenWithOthersMenu(IWorkbenchPage page) {
		this(page, null);
	}

	/**
	 * Creates a new contribution item for the active workbench page and a file
	 * resource.
	 * <p>
	 * <strong>NOTE:</strong> This constructor is for internal use only. Clients
	 * should not call.
	 * </p>
	 * 
	 * @param page
	 *            the active workbench page
	 * @param file
	 *            the target file resource, if this file should be inspected
	 *            for content and extension, and interactive dialogs parented
	 *            properly
	 */
	public OpenWithOthersMenu(IWorkbenchPage page, IAdaptable file) {
		super(ID);
		this.page = page;
		this.file = file;
	}

	/**
	 * Get the image for editor
	 * 
	 * @param editorDesc 
	 * @return Image
	 */
	private Image getImage(IEditorDescriptor editorDesc) {
		ImageDescriptor imageDesc = getImageDescriptor(editorDesc);
		if (imageDesc == null) {
			return null;
		}
		// The cache is static, so every menu instance shares one image per descriptor and an icon
		// is only created the first time it is seen.
		Image image = imageCache.get(imageDesc);
		if (image == null) {
			image = imageDesc.createImage();
			imageCache.put(imageDesc, image);
		}
		return image;
	}

	/**
	 * Get the image descriptor for a particular editor. It may be null
	 * 
	 * @param editorDesc 
	 * @return ImageDescriptor may return null
	 */
	private ImageDescriptor getImageDescriptor(IEditorDescriptor editorDesc) {
		ImageDescriptor imageDesc = null;
		if (editorDesc == null) {
			// A null descriptor stands for the system default, so the icon comes from the
			// registry's mapping for the file name.
			imageDesc = registry.getImageDescriptor(getFileResource().getName());
		} else {
			imageDesc = editorDesc.getImageDescriptor();
		}

		// External system editors may carry no image of their own, so the operating system's icon
		// for the file name is used instead.
		if (imageDesc == null && editorDesc != null
				    && editorDesc.getId().equals(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID)) {
			imageDesc = registry.getSystemExternalEditorImageDescriptor(getFileResource().getName());
		}
		return imageDesc;
	}

	/**
	 * Create a radio menu item for an editor descriptor
	 * 
	 * @param menu
	 * @param descriptor
	 */
	private void createMenuItem(final Menu menu,
			final IEditorDescriptor descriptor,
			IEditorDescriptor preferredEditor) {
		final MenuItem menuItem = new MenuItem(menu, SWT.RADIO);

		// Editors are compared by id rather than by instance to decide which radio item starts out
		// checked as the file's default editor.
		final boolean isPreferred = preferredEditor != null
				    && descriptor.getId().equals(preferredEditor.getId());
		menuItem.setSelection(isPreferred);

		menuItem.setText(descriptor.getLabel());
		Image image = getImage(descriptor);
		if (image != null) {
			menuItem.setImage(image);
		}

		Listener listener = new Listener() {

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Selection:
					// In a radio group SWT sends Selection to the item being unchecked as well as
					// the one being checked, so only the newly checked item opens an editor.
					if (menuItem.getSelection()) {
						openEditor(descriptor, false);
					}
					break;
				}
			}
		};

		menuItem.addListener(SWT.Selection, listener);
	}

	/**
	 * Adds the title item included in the other part of the menu.
	 * 
	 */
	private void createOtherMenuItem(final Menu menu) {

		final IFile fileResource = getFileResource();
		// Without a file there is neither a separator nor an "Other..." entry.
		if (fileResource == null) {
			return;
		}

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem menuItem;
		menuItem = new MenuItem(menu, SWT.PUSH);

		menuItem.setText(IDEWorkbenchMessages.OpenWithMenu_Other);

		Listener listener = new Listener() {

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Selection:
					EditorSelectionDialog dialog = new EditorSelectionDialog(
							menu.getShell());
					dialog.setMessage(NLS.bind(
							IDEWorkbenchMessages.OpenWithMenu_OtherDialogDescription,
							fileResource.getName()));
					// The editors listed in getFilteredEditors are hidden from the dialog.
					dialog.setEditorsToFilter(getFilteredEditors());
					if (dialog.open() == Window.OK) {
						IEditorDescriptor editor = dialog.getSelectedEditor();
						if (editor != null) {
							// External editors are opened through their descriptor, internal ones
							// by id.
							openEditor(editor, editor.isOpenExternal());
						}
					}
					break;
				}
			}
		};

		menuItem.addListener(SWT.Selection, listener);
	}

	/**
	 * Get the list of editors to filter out of the editor selection dialog.
	 * 
	 * @return IEditorDescriptor [] an array of editors which are not supposed
	 *         to be inluded in the editor selection list.
	 */
	IEditorDescriptor[] getFilteredEditors() {
		ArrayList<IEditorDescriptor> editors = new ArrayList<IEditorDescriptor>();
		// findEditor returns null for ids that are not registered, so the list may hold nulls
		// until the loop below.
		editors.add(registry.findEditor("org.eclipse.jdt.ui.ClassFileEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.compare.CompareEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.jdt.ui.JARDescEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.jdt.ui.CompilationUnitEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.debug.ui.NoSourceFoundEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.jdt.ui.PropertiesFileEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.jdt.debug.ui.SnippetEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.debug.ui.sourcelookup.CommonSourceNotFoundEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.ui.internal.ide.dialogs.WelcomeEditor")); //$NON-NLS-1$
		editors.add(registry.findEditor("org.eclipse.wst.sse.ui.StructuredTextEditor")); //$NON-NLS-1$
		// remove(Object) drops only the first match, so the loop repeats until every null is gone.
		while(editors.contains(null)){
			editors.remove(null);
		}
		return editors.toArray(new IEditorDescriptor [editors.size()]);
	}

	/**
	 * (non-Javadoc) Method declared on ContributionItem.
	 */
	public void fill(Menu menu, int index) {

		// With no file resource the menu gets no items at all.
		IFile resource = getFileResource();
		if (resource == null) {
			return;
		}

		IEditorDescriptor preferredEditor = IDE.getDefaultEditor(resource);

		Object[] editors = registry.getEditors(resource.getName(),
				IDE.getContentType(resource));
		// Arrays.asList is backed by the array, so this sorts editors in place by label using the
		// locale's collation order.
		Collections.sort(Arrays.asList(editors), comparer);
		
		// Skips a descriptor that appears more than once in the array; contains compares with
		// equals.
		List<IEditorDescriptor> alreadyMapped = new ArrayList<IEditorDescriptor>();
		
		// make sure text editor is present
		boolean isTextEditor = false;
		for (Object editorObject : editors) {
			IEditorDescriptor editor = (IEditorDescriptor) editorObject;
			if (!alreadyMapped.contains(editor)) {
				createMenuItem(menu, editor, preferredEditor);
				if (editor.getId().equals("org.eclipse.ui.DefaultTextEditor")) { //$NON-NLS-1$
					isTextEditor = true; // text editor defined
				}
				alreadyMapped.add(editor);
			}
		}
		
		// add text editor if not already defined
		if (!isTextEditor) {	
			// The default text editor is always offered, even when the registry does not associate
			// it with this file.
			IEditorDescriptor textEditor = registry.findEditor("org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
			createMenuItem(menu, textEditor, preferredEditor);
		}

		// Create menu item for "Other..."
		createOtherMenuItem(menu);
	}

	/**
	 * Returns the file resource being inspected by this contribution item.
	 * 
	 * @return the file resource, or <code>null</code> if none
	 */
	private IFile getFileResource() {
		if (file == null) {
			return null;
		}

		if (file instanceof IFile) {
			return (IFile) file;
		}

		// A selection that is not an IFile itself may still adapt to one; anything that adapts to
		// a folder or project yields null.
		IResource resource = file.getAdapter(IResource.class);
		if (resource instanceof IFile) {
			return (IFile) resource;
		}

		return null;
	}

	/**
	 * (non-Javadoc) Method declared on ContributionItem.
	 */
	public boolean isDynamic() {
		// Marked dynamic so fill runs again each time the menu is shown, picking up the current
		// file and its default editor.
		return true;
	}

	/**
	 * Open an editor using an editor descriptor, or open it using the OS. If
	 * editorDescriptor is <code>null</code>, the system editor will be used.
	 * 
	 * @param editor 
	 * @param openUsingDescriptor 
	 */
	void openEditor(IEditorDescriptor editor, boolean openUsingDescriptor) {

		IFile resource = getFileResource();
		if (resource == null) {
			return;
		}

		try {
			// Both branches cast to the internal WorkbenchPage, so page must be that class.
			if (openUsingDescriptor) {
				((WorkbenchPage) page).openEditorFromDescriptor(new FileEditorInput(
						resource), editor, true, null);
			} else {
				// A null editor opens the system external editor. MATCH_BOTH (3) makes an existing
				// editor count only if both its input and its id match.
				String editorId = editor == null
						    ? IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID
						    : editor.getId();
				((WorkbenchPage) page).openEditor(new FileEditorInput(
						resource), editorId, true,
						    MATCH_BOTH);
			}

		} catch (PartInitException e) {
			// The failure is shown to the user and also logged.
			DialogUtil.openError(page.getWorkbenchWindow().getShell(),
					IDEWorkbenchMessages.OpenWithMenu_dialogTitle, e.getMessage(), e);
			XSLEasy.logException(e);
		}
	}
}
