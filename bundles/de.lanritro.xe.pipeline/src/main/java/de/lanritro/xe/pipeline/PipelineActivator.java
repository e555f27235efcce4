/*
 * Activates the pipeline bundle and holds the running instance statically from start to stop; the
 * static getters depend on it being set. The image registry maps each PipelineIcon's bundle path
 * to a descriptor, so lookups use those paths as keys.
 */
package de.lanritro.xe.pipeline;

import de.lanritro.xe.pipeline.img.PipelineIcon;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Activator of the pipeline plug-in. Its image registry holds the PipelineIcon images under their
 * bundle paths.
 */
public class PipelineActivator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "de.lanritro.xe.pipeline"; //$NON-NLS-1$

	private static PipelineActivator plugin;

	public static PipelineActivator getDefault()
	{
		return plugin;
	}

	public static Image getImage(final String path)
	{
		return getDefault().getImageRegistry().get(path);
	}

	public static ImageDescriptor getImageDescriptor(final String path)
	{
		return getDefault().getImageRegistry().getDescriptor(path);
	}

	@Override
	public void start(final BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception
	{
		// Reset before the superclass stops, so getDefault yields null during shutdown.
		plugin = null;
		super.stop(context);
	}

	@Override
	protected void initializeImageRegistry(final ImageRegistry reg)
	{
		super.initializeImageRegistry(reg);
		final Bundle bundle = getBundle();
		for(final PipelineIcon icon : PipelineIcon.values())
		{
			// The URL comes from this bundle's own entries; images are created lazily from the
			// descriptor when first requested.
			reg.put(icon.getPath(), ImageDescriptor.createFromURL(bundle.getEntry(icon.getPath())));
		}
	}
}
