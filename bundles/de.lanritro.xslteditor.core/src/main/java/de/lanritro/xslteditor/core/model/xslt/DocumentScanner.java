package de.lanritro.xslteditor.core.model.xslt;

import de.lanritro.xslteditor.core.model.DocType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.ProcessingInstruction;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads facts about a document from its file without opening an editor.
 */
public class DocumentScanner
{
	private static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform"; //$NON-NLS-1$

	/**
	 * @return the source path the stylesheet keeps (see Doc.getSource), or null if it keeps none
	 *         or cannot be read
	 */
	public static String getXESourcePath(URL url)
	{
		try (InputStream in = url.openStream())
		{
			XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(in);
			// The path is kept before the root element.
			while (reader.hasNext())
			{
				XMLEvent event = reader.nextEvent();
				if (event.isStartElement())
				{
					return null;
				}
				if (event.isProcessingInstruction() && Doc.SOURCE.equals(((ProcessingInstruction) event).getTarget()))
				{
					return ((ProcessingInstruction) event).getData().trim();
				}
			}
		}
		catch (IOException | XMLStreamException e)
		{
		}
		return null;
	}

	/**
	 * @return XSLT for a well-formed document whose root element is in the XSLT namespace, XML for
	 *         any other well-formed document, else UNKNOWN
	 */
	public static DocType getDocumentType(URL url)
	{
		DocType type = DocType.UNKNOWN;
		try (InputStream in = url.openStream())
		{
			XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(in);
			// Read to the end, so only a well-formed document gets a type.
			while (reader.hasNext())
			{
				XMLEvent event = reader.nextEvent();
				if (type == DocType.UNKNOWN && event.isStartElement())
				{
					type = XSL_NAMESPACE.equals(event.asStartElement().getName().getNamespaceURI()) ? DocType.XSLT : DocType.XML;
				}
			}
		}
		catch (IOException | XMLStreamException e)
		{
			return DocType.UNKNOWN;
		}
		return type;
	}
}
