package de.lanritro.xslteditor.core.actions;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows folders and the XML and XSLT files (.xml, .xsl, .xslt in any letter case); hides
 * resources whose name starts with a dot.
 */
public class ExtensionFilter extends ViewerFilter
{
	private static final String[] EXTENSIONS = { "xml", "xsl", "xslt" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (element instanceof IResource && ((IResource) element).getName().startsWith(".")) //$NON-NLS-1$
		{
			return false;
		}
		if (element instanceof IFile)
		{
			String extension = ((IFile) element).getFileExtension();
			for (String e : EXTENSIONS)
			{
				if (e.equalsIgnoreCase(extension))
				{
					return true;
				}
			}
			return false;
		}
		return element instanceof IContainer;
	}
}
