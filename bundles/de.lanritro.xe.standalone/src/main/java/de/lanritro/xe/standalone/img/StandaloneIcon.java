/*
 * Lists the image files of this bundle and resolves each one through the activator by its path.
 * Each button has three constants, a normal, a pressed and a mouse-over image, which the welcome
 * page swaps on mouse events.
 */
package de.lanritro.xe.standalone.img;

import de.lanritro.common.IconProvider;
import de.lanritro.xe.standalone.StandaloneActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public enum StandaloneIcon implements IconProvider {
	BUTTON_CONTINUE("btn_continue.png"),
	BUTTON_CONTINUE_CLICK("btn_continue_click.png"),
	BUTTON_CONTINUE_MOUSEOVER("btn_continue_mouseover.png"),
	BUTTON_START("btn_start.png"),
	BUTTON_START_CLICK("btn_start_click.png"),
	BUTTON_START_MOUSEOVER("btn_start_mouseover.png"),
	BUTTON_NEWPIPELINE("btn_newpipeline.png"),
	BUTTON_NEWPIPELINE_CLICK("btn_newpipeline_click.png"),
	BUTTON_NEWPIPELINE_MOUSEOVER("btn_newpipeline_mouseover.png"),
	BUTTON_OPENPIPELINE("btn_openpipeline.png"),
	BUTTON_OPENPIPELINE_CLICK("btn_openpipeline_click.png"),
	BUTTON_OPENPIPELINE_MOUSEOVER("btn_openpipeline_mouseover.png"),
	PREFERENCES("preferences.png");
	
	private final String path;
	private final String iconsPath="/icons/";
	
	private StandaloneIcon(String path) {
		// Prefixes the folder, so PREFERENCES resolves "/icons/preferences.png"; descriptor and
		// image use this same full path.
		this.path=iconsPath+path;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return StandaloneActivator.getImageDescriptor(path);
	}

	@Override
	public Image getImage() {
		return StandaloneActivator.getImage(path);
	}

	public String getPath() {
		return path;
	}

}
