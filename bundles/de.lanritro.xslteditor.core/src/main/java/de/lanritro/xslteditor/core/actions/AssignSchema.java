package de.lanritro.xslteditor.core.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.xslteditor.core.model.xml.Document;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.stream.XMLStreamException;

/**
 * Assigns an XML file to the source or target tree of a mapping: the tree shows the file's
 * structure and the mapping keeps the file's path (see Document.assign).
 */
public class AssignSchema implements Runnable
{
	private final Document document;
	private final String osPath;

	/**
	 * @param document the source or target document of the mapping
	 * @param osPath file system path of the XML file
	 */
	public AssignSchema(Document document, String osPath)
	{
		this.document = document;
		this.osPath = osPath;
	}

	public void run()
	{
		try
		{
			document.assign(new File(osPath));
		}
		catch (IOException | XMLStreamException | URISyntaxException e)
		{
			CommonActivator.logException(e);
		}
	}
}
