/*
 * Labels tree entries for the adapter page. Each AdapterInfo gets the tiny function-adapter icon
 * and its display name; any other element gets a null image and null text.
 */
package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.img.CommonIcon;
import de.lanritro.xe.adapter.AdapterInfo;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider class for the Adapter wizard.
 */
public class AdapterLabelProvider extends LabelProvider {

	public Image getImage(Object element) {
		if (element instanceof AdapterInfo) {
			return CommonIcon.FUNC_ADPTR_ICON_TINY.getImage();
		}
		return null;
	}

	public String getText(Object element) {
		if (element instanceof AdapterInfo) {
			AdapterInfo adapterInfo = (AdapterInfo) element;
			return adapterInfo.getDisplayName();
		}
		return null;
	}
}
