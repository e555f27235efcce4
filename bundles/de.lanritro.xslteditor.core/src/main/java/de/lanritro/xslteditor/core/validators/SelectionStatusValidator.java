/*
 * Validates a selection dialog's choice by reading the selected file's content through
 * DocumentScanner.getDocumentType and accepting it when that type is among the types passed to the
 * constructor. An empty selection, several items, something other than an IFile, a location that
 * cannot be turned into a URL, or a type that is not allowed all lead to the same error status.
 */
package de.lanritro.xslteditor.core.validators;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xslteditor.core.model.DocType;
import de.lanritro.xslteditor.core.model.xslt.DocumentScanner;

import java.net.MalformedURLException;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Accepts a selection of exactly one file whose content is of one of the given document types.
 */
public class SelectionStatusValidator implements ISelectionStatusValidator
{
	private static final String PLUGIN_ID = "de.lanritro.xslteditor.core"; //$NON-NLS-1$

	private final DocType[] allowed;

	public SelectionStatusValidator(DocType[] allowed)
	{
		this.allowed = allowed;
	}

	public IStatus validate(Object[] selection)
	{
		if (selection.length == 1 && selection[0] instanceof IFile)
		{
			try
			{
				// The file is scanned at its file-system location, so the result depends on the
				// file's content and not on its extension; an unreadable or malformed file comes
				// back as UNKNOWN.
				DocType type = DocumentScanner.getDocumentType(((IFile) selection[0]).getLocationURI().toURL());
				if (Arrays.asList(allowed).contains(type))
				{
					return Status.OK_STATUS;
				}
			}
			catch (MalformedURLException e)
			{
			}
		}
		// The allowed types are bound into the message as Arrays.toString renders them, for
		// example "[XSLT, XML]".
		return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(CommonMessages.SelectionStatusValidator_message, Arrays.toString(allowed)));
	}
}
