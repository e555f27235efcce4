/*
 * Lists the adapter bundle's icons. Each constant stores its file name prefixed with the icons
 * folder, and passes image and descriptor lookups to AdapterActivator using that path.
 */
package de.lanritro.xe.adapter.img;

import de.lanritro.common.IconProvider;
import de.lanritro.xe.adapter.impl.AdapterActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public enum AdapterIcon implements IconProvider {
	HELP("help.gif");

	private final String iconsPath = "/icons/";
	private final String path;

	private AdapterIcon(String path) {
		// HELP, for example, becomes /icons/help.gif.
		this.path = iconsPath + path;
	}



	@Override
	public ImageDescriptor getImageDescriptor() {
		return AdapterActivator.getImageDescriptor(path);
	}

	@Override
	public Image getImage() {
		return AdapterActivator.getImage(path);
	}

	@Override
	public String getPath() {
		return path;
	}
}
