package de.lanritro.xslteditor.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The problem markers of the XPath expressions of a stylesheet.
 */
public class XPathMarker
{
	/**
	 * Marker type, a problem marker declared in plugin.xml.
	 */
	public static final String TYPE = "de.lanritro.xslteditor.core.xpathmarker"; //$NON-NLS-1$

	/**
	 * @return the XPath markers of the file
	 */
	public static IMarker[] findAll(IFile file) throws CoreException
	{
		return file.findMarkers(TYPE, true, IResource.DEPTH_ZERO);
	}
}
