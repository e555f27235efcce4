package de.lanritro.xslteditor.core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;

/**
 * Turns paths relative to a document into URLs and back. Relative paths keep their URI escapes,
 * e.g. "in%20x.xml".
 */
public class PathHelper
{
	/**
	 * Resolves a path against a base, e.g. "in.xml" against file:/ws/p/map.xsl gives
	 * file:/ws/p/in.xml. An absolute URL is returned as it is.
	 */
	public static URL getAbsoluteURL(String path, URL base) throws MalformedURLException
	{
		return new URL(base, path);
	}

	/**
	 * Makes target relative to the folder of base (base itself when it ends in '/'), with ".."
	 * segments where needed: file:/ws/p/in%20x.xml against file:/ws/ gives "p/in%20x.xml",
	 * file:/ws/q/in.xml against file:/ws/p/map.xsl gives "../q/in.xml". A target with another
	 * scheme or host is returned whole.
	 */
	public static String getRelativePath(URL target, URL base) throws URISyntaxException
	{
		URI targetURI = target.toURI();
		URI baseURI = base.toURI();
		if (targetURI.isOpaque() || baseURI.isOpaque() || !Objects.equals(targetURI.getScheme(), baseURI.getScheme())
				|| !Objects.equals(targetURI.getRawAuthority(), baseURI.getRawAuthority()))
		{
			return targetURI.toString();
		}

		String[] targetSegments = targetURI.getRawPath().split("/", -1); //$NON-NLS-1$
		// The last segment of the base is its file name, or "" for a folder.
		String[] baseSegments = baseURI.getRawPath().split("/", -1); //$NON-NLS-1$
		int common = 0;
		while (common < baseSegments.length - 1 && common < targetSegments.length - 1
				&& baseSegments[common].equals(targetSegments[common]))
		{
			common++;
		}

		StringBuilder path = new StringBuilder();
		for (int i = common; i < baseSegments.length - 1; i++)
		{
			path.append("../"); //$NON-NLS-1$
		}
		for (int i = common; i < targetSegments.length; i++)
		{
			path.append(targetSegments[i]);
			if (i < targetSegments.length - 1)
			{
				path.append('/');
			}
		}
		if (targetURI.getRawFragment() != null)
		{
			path.append('#').append(targetURI.getRawFragment());
		}
		return path.toString();
	}
}
