/*
 * Labels workspace projects in a JFace viewer with their name and the workbench's shared open or
 * closed project icon, picked from the project's current open state; other elements get their
 * toString text and no image.
 */
package de.lanritro.xe.pipeline.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the name and an open or closed icon for projects shown in a list.
 * 
 */
public class ProjectLabelProvider extends LabelProvider {

	private final ISharedImages sharedImages;

	public ProjectLabelProvider() {
		// Requires a running workbench at construction time.
		this.sharedImages = PlatformUI.getWorkbench().getSharedImages();
	}

	@Override
	public Image getImage(final Object element) {
		if (element instanceof IProject) {
			if (((IProject) element).isOpen()) {
				return this.sharedImages.getImage(ISharedImages.IMG_OBJ_PROJECT);
			}
			return this.sharedImages.getImage(ISharedImages.IMG_OBJ_PROJECT_CLOSED);
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element == null || !(element instanceof IProject)) {
			// A null element yields an empty string instead of throwing.
			return element == null ? "" : element.toString();
		}

		return ((IProject) element).getName();
	}

}
