package de.lanritro.xslteditor.core.model.xslt;

import de.lanritro.xslteditor.core.PathHelper;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.ProcessingInstruction;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.XMLEvent;

/**
 * The model of an XSLT stylesheet: its XML events and the paths of the mapping's source and
 * target documents. The paths are kept in the stylesheet as processing instructions before the
 * root element, relative to the stylesheet and URI-escaped:
 * 
 * <pre>
 * &lt;?xe-source data/in.xml?&gt;
 * &lt;?xe-target data/out.xml?&gt;
 * </pre>
 */
public class Doc
{
	public static final String SOURCE = "xe-source"; //$NON-NLS-1$
	public static final String TARGET = "xe-target"; //$NON-NLS-1$

	private final List<XMLEvent> events = new ArrayList<XMLEvent>();
	private URL location;
	private String source;
	private String target;

	/**
	 * @param content the stylesheet
	 * @param location where the stylesheet is, the base of the source and target paths
	 */
	public Doc(String content, URL location) throws XMLStreamException
	{
		read(content, location);
	}

	/**
	 * Reads the stylesheet anew. On a parse error the model stays as it was.
	 */
	public void read(String content, URL location) throws XMLStreamException
	{
		List<XMLEvent> newEvents = new ArrayList<XMLEvent>();
		String newSource = null;
		String newTarget = null;
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		XMLStreamReader streamReader = inputFactory.createXMLStreamReader(new StringReader(content));
		String encoding = streamReader.getCharacterEncodingScheme();
		XMLEventReader reader = inputFactory.createXMLEventReader(streamReader);
		int depth = 0;
		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartDocument() && encoding != null)
			{
				// The event read from a text lacks the declared encoding.
				event = XMLEventFactory.newInstance().createStartDocument(encoding, ((StartDocument) event).getVersion());
			}
			else if (event.isStartElement())
			{
				depth++;
			}
			else if (event.isEndElement())
			{
				depth--;
			}
			else if (depth == 0 && event.isProcessingInstruction())
			{
				ProcessingInstruction pi = (ProcessingInstruction) event;
				if (SOURCE.equals(pi.getTarget()))
				{
					newSource = pi.getData().trim();
					continue;
				}
				if (TARGET.equals(pi.getTarget()))
				{
					newTarget = pi.getData().trim();
					continue;
				}
			}
			else if (depth == 0 && (event.getEventType() == XMLStreamConstants.SPACE
					|| event.isCharacters() && event.asCharacters().isWhiteSpace()))
			{
				// Line breaks outside the root element are written anew by write.
				continue;
			}
			newEvents.add(event);
		}
		reader.close();

		events.clear();
		events.addAll(newEvents);
		this.location = location;
		source = newSource;
		target = newTarget;
	}

	/**
	 * Writes the whole stylesheet, the source and target paths before its root element.
	 */
	public void write(XMLEventWriter writer) throws XMLStreamException
	{
		XMLEventFactory factory = XMLEventFactory.newInstance();
		boolean rootWritten = false;
		int depth = 0;
		for (XMLEvent event : events)
		{
			if (!rootWritten && event.isStartElement())
			{
				rootWritten = true;
				if (source != null)
				{
					writer.add(factory.createProcessingInstruction(SOURCE, source));
					writer.add(factory.createCharacters("\n")); //$NON-NLS-1$
				}
				if (target != null)
				{
					writer.add(factory.createProcessingInstruction(TARGET, target));
					writer.add(factory.createCharacters("\n")); //$NON-NLS-1$
				}
			}
			if (event.isStartElement())
			{
				depth++;
			}
			else if (event.isEndElement())
			{
				depth--;
			}
			writer.add(event);
			// a line break after each part outside the root element and after the root element
			if (depth == 0 && !event.isEndDocument())
			{
				writer.add(factory.createCharacters("\n")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return the stylesheet as write writes it
	 */
	public String asXML() throws XMLStreamException
	{
		StringWriter out = new StringWriter();
		XMLEventWriter writer = XMLOutputFactory.newInstance().createXMLEventWriter(out);
		write(writer);
		writer.close();
		return out.toString();
	}

	/**
	 * Moves the stylesheet to another place; the source and target paths are made relative to it.
	 */
	public void setLocation(URL newLocation) throws MalformedURLException, URISyntaxException
	{
		if (source != null)
		{
			source = PathHelper.getRelativePath(PathHelper.getAbsoluteURL(source, location), newLocation);
		}
		if (target != null)
		{
			target = PathHelper.getRelativePath(PathHelper.getAbsoluteURL(target, location), newLocation);
		}
		location = newLocation;
	}

	/**
	 * @return where the stylesheet is, or null if it is not in a file
	 */
	public URL getLocation()
	{
		return location;
	}

	/**
	 * @return the path of the source document relative to the stylesheet, or null if none is set
	 */
	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	/**
	 * @return the path of the target document relative to the stylesheet, or null if none is set
	 */
	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}
}
