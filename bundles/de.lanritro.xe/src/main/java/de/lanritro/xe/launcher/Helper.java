/*
 * Static helpers for the transformation launch configuration. They find the file the user has
 * selected or is editing, look up the launch manager and this plugin's configuration type, and
 * derive a default XML input path from an XSLT file. getXMLInputPath asks DocumentScanner for the
 * source path recorded in the stylesheet and resolves it against the stylesheet's URL. It returns
 * that path relative to the workspace root only when the source is an XML document.
 */
package de.lanritro.xe.launcher;

import de.lanritro.common.CommonActivator;
import de.lanritro.xslteditor.core.PathHelper;
import de.lanritro.xslteditor.core.editors.StringEditorInput;
import de.lanritro.xslteditor.core.model.xslt.DocumentScanner;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class Helper {
	/**
	 * Returns the text after the last forward slash or backslash, so both separators work:
	 * "a/b\\c.xsl" gives max(1,3)=3 and then "c.xsl". A path with no slash comes back whole, a
	 * trailing slash gives an empty string, and null or blank input gives null.
	 */
	static String getLastPathElement(String fullpath) {
		if (fullpath != null && fullpath.trim().length() != 0) {

			int islash = fullpath.lastIndexOf("/"); //$NON-NLS-1$
			int ibslash = fullpath.lastIndexOf("\\"); //$NON-NLS-1$
			int inx = Math.max(islash, ibslash);

			String lastElement = null;
			if (inx < 0)
				lastElement = fullpath;
			else
				lastElement = fullpath.substring(inx + 1);

			return lastElement;
		}
		return null;
	}

	static ILaunchConfigurationType getTransformationConfigType() {
		ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
		return lm.getLaunchConfigurationType(LaunchConfiguration.ID);
	}

	static ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * With a structured selection, only an IFile first element counts. Otherwise the file of the
	 * active editor's input is taken; the XSLT editor holds it in a StringEditorInput. No active
	 * page, no active editor or an editor on no workspace file gives null.
	 */
	public static IFile getSelectedResource() {
		IFile file = null;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			if (page.getSelection() instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) page.getSelection();
				if (sel.getFirstElement() instanceof IFile) {
					file = (IFile) sel.getFirstElement();
				}
			} else {
				IEditorPart editor = page.getActiveEditor();
				IEditorInput input = editor == null ? null : editor.getEditorInput();
				file = input instanceof StringEditorInput ? ((StringEditorInput) input).getLocalFile() : input instanceof FileEditorInput ? ((FileEditorInput) input).getFile() : null;
			}
			return file;
		}
		return null;
	}

	public static String getXMLInputPath(IFile xsltFile) {
		try {
			URL xsltURL = xsltFile.getLocationURI().toURL();
			// The workspace root location as a file URL, used below as the base for the relative
			// path.
			URL workspaceURL = CommonActivator.getPluginWorkspace().getRoot().getLocation().toFile().toURI().toURL();
			String xeSourcePath = DocumentScanner.getXESourcePath(xsltURL);
			// An empty string, not null, means no default could be derived, here and on every
			// other failing exit below.
			if (xeSourcePath == null) {
				return "";
			}
			URL sourceURL = PathHelper.getAbsoluteURL(xeSourcePath, xsltURL);
			String path;
			// Only a source recognised as XML yields a path; every other document type gives an
			// empty string.
			switch (DocumentScanner.getDocumentType(sourceURL)) {
			case XML:
				String xeSourceRelativePath = PathHelper.getRelativePath(sourceURL, workspaceURL);
				// The relative path is parsed as a URI so that escapes such as %20 are decoded,
				// then passed through File to get the platform's separators.
				path = new File(new URI(xeSourceRelativePath).getPath()).getPath();
				break;
			default:
				return "";
			}

			return path;

		} catch (MalformedURLException | URISyntaxException e) {
		}
		// A malformed URL or URI ends here with the same empty result.
		return "";
	}
}
