package de.lanritro.common;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for workspace resources.
 */
public class EclipseToolbox {

	/**
	 * Writes the content into the workspace file, creating the file and its missing folders.
	 * An existing file keeps its old content in the local history.
	 */
	public static void updateEclipseFile(IFile file, byte[] content) throws CoreException {
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(content), true, true, null);
		} else {
			createFolders(file.getParent());
			file.create(new ByteArrayInputStream(content), true, null);
		}
	}

	private static void createFolders(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			createFolders(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}
}
