/*
 * Maps each parameter-state icon to an image file under /icons/ and looks up its descriptor or
 * image through the bundle activator.
 */
package de.lanritro.xe.adapter.csv.img;

import de.lanritro.common.IconProvider;
import de.lanritro.xe.adapter.csv.CSVAdapterActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public enum CSVAdapterIcon implements IconProvider {
  PARAM_MAN("man_prm.png"),
  PARAM_MAN_ERR("man_prm_err.png"),
  PARAM_MAN_WRN("man_prm_wrn.png"),
  /**
   * The optional-parameter constants reuse the mandatory ones' image files.
   */
  PARAM_OPT("man_prm.png"),
  PARAM_OPT_ERR("man_prm_err.png"),
  PARAM_OPT_WRN("man_prm_wrn.png");

  private final String path;
  private final String iconsPath = "/icons/";

  // Constructor
  private CSVAdapterIcon(String path) {
    // Field initializers run before the constructor body, so iconsPath is already set here;
    // PARAM_MAN becomes /icons/man_prm.png.
    this.path = iconsPath + path;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return CSVAdapterActivator.getImageDescriptor(path);
  }

  @Override
  public Image getImage() {
    return CSVAdapterActivator.getImage(path);
  }

  @Override
  public String getPath() {
    return path;
  }

}
