package de.lanritro.common;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * An icon of a bundle: its path inside the bundle and the image registered for it by the
 * bundle's activator.
 */
public interface IconProvider {

	ImageDescriptor getImageDescriptor();

	Image getImage();

	/**
	 * @return the bundle relative path, e.g. "/icons/run16x16E.gif"
	 */
	String getPath();
}
