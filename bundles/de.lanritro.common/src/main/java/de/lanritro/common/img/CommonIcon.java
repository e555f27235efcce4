/*
 * Names each shared icon by a file under /icons/ of the common bundle. The full path also serves
 * as the key under which CommonActivator registers the image, so getImage and getImageDescriptor
 * just look that key up in the activator's registry.
 */
package de.lanritro.common.img;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.IconProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Icons shared by all XSL Easy bundles, registered by the CommonActivator.
 */
public enum CommonIcon implements IconProvider {
	FUNCTION_WIZARD_ICON("function_wiz.png"),
	FUNC_ADPTR_ICON_LARGE("func_adptr_large.png"),
	FUNC_ADPTR_ICON_SMALL("func_adptr_small.png"),
	FUNC_ADPTR_ICON_TINY("func_adptr_tiny.png"),
	MAPPING_ICON_LARGE("mapping_large.png"),
	PIPELINE_ICON("pipeline.png"),
	RUN_DISABLE("run16x16D.gif"),
	RUN_ENABLE("run16x16E.gif"),
	TABLE("table.png"),
	VARIABLE("variable.png"),
	WARNING("warning.png"),
	XML_ICON_TINY("xml_tiny.png"),
	XML_VALIDATE("xml_validate.png"),
	XML_WIZARD("xml_wiz.png"),
	XSLT("xslt.png"),
	XSLT_WIZARD("xslt_wiz.png"),
	XSL_EASY_ICON("xsl_easy.png"),
	XSL_EASY_LOGO("xsl_easy_logo.png"),
	XSL_ICON("xsl.png");

	private final String path;
	private final String iconsPath = "/icons/";

	private CommonIcon(String path) {
		// The field initializer of iconsPath has already run at this point, so WARNING, for
		// example, gets the path "/icons/warning.png".
		this.path = iconsPath + path;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return CommonActivator.getImageDescriptor(path);
	}

	@Override
	public Image getImage() {
		return CommonActivator.getImage(path);
	}

	@Override
	public String getPath() {
		return path;
	}
}
