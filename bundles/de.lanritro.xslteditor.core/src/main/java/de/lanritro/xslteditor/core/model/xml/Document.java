package de.lanritro.xslteditor.core.model.xml;

import de.lanritro.xslteditor.core.PathHelper;
import de.lanritro.xslteditor.core.model.xslt.Doc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * The structure of the source or the target document of a mapping: each element and attribute
 * name that occurs at a place in the document, once, in the order of its first occurrence.
 */
public class Document
{
	/**
	 * An element of the structure, or an attribute (its name starts with '@').
	 */
	public static class Node
	{
		private final String name;
		private final Node parent;
		private final Map<String, Node> children = new LinkedHashMap<String, Node>();

		Node(String name, Node parent)
		{
			this.name = name;
			this.parent = parent;
		}

		public String getName()
		{
			return name;
		}

		public Node getParent()
		{
			return parent;
		}

		public Collection<Node> getChildren()
		{
			return children.values();
		}

		Node child(String childName)
		{
			Node child = children.get(childName);
			if (child == null)
			{
				child = new Node(childName, this);
				children.put(childName, child);
			}
			return child;
		}
	}

	private final Doc doc;
	private final boolean source;
	private final List<Runnable> listeners = new ArrayList<Runnable>();
	private Node root;

	/**
	 * @param doc the mapping
	 * @param source true for the mapping's source document, false for its target document
	 */
	public Document(Doc doc, boolean source)
	{
		this.doc = doc;
		this.source = source;
	}

	/**
	 * @return the root element, or null if no document is read
	 */
	public Node getRoot()
	{
		return root;
	}

	/**
	 * @param listener called after a document was assigned
	 */
	public void addListener(Runnable listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Runnable listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Reads the structure of the document whose path the mapping keeps. Without a path the
	 * structure is empty.
	 */
	public void load() throws IOException, XMLStreamException
	{
		root = null;
		String path = source ? doc.getSource() : doc.getTarget();
		if (path != null)
		{
			root = read(PathHelper.getAbsoluteURL(path, doc.getLocation()));
		}
	}

	/**
	 * Makes the file the mapping's source or target document: reads its structure and keeps its
	 * path, relative to the mapping, in the mapping.
	 */
	public void assign(File file) throws IOException, XMLStreamException, URISyntaxException
	{
		URL url = file.toURI().toURL();
		root = read(url);
		String path = PathHelper.getRelativePath(url, doc.getLocation());
		if (source)
		{
			doc.setSource(path);
		}
		else
		{
			doc.setTarget(path);
		}
		for (Runnable listener : new ArrayList<Runnable>(listeners))
		{
			listener.run();
		}
	}

	private static Node read(URL url) throws IOException, XMLStreamException
	{
		try (InputStream in = url.openStream())
		{
			XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(in);
			Node top = null;
			Deque<Node> open = new ArrayDeque<Node>();
			while (reader.hasNext())
			{
				XMLEvent event = reader.nextEvent();
				if (event.isStartElement())
				{
					StartElement element = event.asStartElement();
					Node node;
					if (open.isEmpty())
					{
						node = top = new Node(getName(element.getName()), null);
					}
					else
					{
						node = open.peek().child(getName(element.getName()));
					}
					for (Iterator<Attribute> attributes = element.getAttributes(); attributes.hasNext();)
					{
						node.child("@" + getName(attributes.next().getName())); //$NON-NLS-1$
					}
					open.push(node);
				}
				else if (event.isEndElement())
				{
					open.pop();
				}
			}
			return top;
		}
	}

	private static String getName(QName name)
	{
		return name.getPrefix().isEmpty() ? name.getLocalPart() : name.getPrefix() + ":" + name.getLocalPart(); //$NON-NLS-1$
	}
}
