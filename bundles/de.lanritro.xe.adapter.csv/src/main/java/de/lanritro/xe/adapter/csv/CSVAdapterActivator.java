/*
 * Keeps the running CSV adapter plug-in in a static field and registers the image of every
 * CSVAdapterIcon under its bundle path. The static getImage and getImageDescriptor then look the
 * images up under that path.
 */
package de.lanritro.xe.adapter.csv;

import de.lanritro.xe.adapter.csv.img.CSVAdapterIcon;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Activator of the CSV adapter plug-in. Its image registry holds the CSVAdapterIcon images under
 * their bundle paths.
 */
public class CSVAdapterActivator extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "de.lanritro.xe.adapter.csv"; //$NON-NLS-1$

  /**
   * Set in start and cleared in stop, so the static image lookups need the bundle to be started.
   */
  private static CSVAdapterActivator plugin;

  public static CSVAdapterActivator getDefault() {
    return plugin;
  }

  public static Image getImage(final String path) {
    return getDefault().getImageRegistry().get(path);
  }

  public static ImageDescriptor getImageDescriptor(final String path) {
    return getDefault().getImageRegistry().getDescriptor(path);
  }

  @Override
  public void start(final BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }

  @Override
  public void stop(final BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  @Override
  protected void initializeImageRegistry(final ImageRegistry reg) {
    super.initializeImageRegistry(reg);
    final Bundle bundle = getBundle();
    for (final CSVAdapterIcon icon : CSVAdapterIcon.values()) {
      // getEntry reads the file from this bundle's own entries, not through its class loader.
      reg.put(icon.getPath(), ImageDescriptor.createFromURL(bundle.getEntry(icon.getPath())));
    }
  }
}
