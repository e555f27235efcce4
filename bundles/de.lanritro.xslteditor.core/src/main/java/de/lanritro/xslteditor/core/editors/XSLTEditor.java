package de.lanritro.xslteditor.core.editors;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.document.IDocument;
import de.lanritro.xslteditor.core.model.xml.Document;
import de.lanritro.xslteditor.core.model.xslt.Doc;
import de.lanritro.xslteditor.core.ui.lineviewer.LineViewer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.stream.XMLStreamException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The graphical page of the XSLT editor: the structures of the mapping's source and target
 * documents, side by side. Its model is the stylesheet (Doc) of a StringEditorInput; it is saved
 * by XSLTEditorMultiPage.
 */
public class XSLTEditor extends EditorPart
{
	/**
	 * The source and target trees, whose inputs are the model.xml.Documents.
	 */
	public LineViewer lineViewer;

	private final DocumentProvider documentProvider = new DocumentProvider();
	private Doc doc;
	private Document sourceDocument;
	private Document targetDocument;
	private boolean dirty;

	private static final String EMPTY_STYLESHEET = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>"; //$NON-NLS-1$

	/**
	 * Why the stylesheet did not parse when the editor opened, else null.
	 */
	XMLStreamException parseError;

	/**
	 * Gives the stylesheet model of the editor as the content of an IDocument.
	 */
	public class DocumentProvider
	{
		public IDocument getDocument(Object element)
		{
			return new IDocument()
			{
				public Object getContent()
				{
					return doc;
				}
			};
		}
	}

	public DocumentProvider getDocumentProvider()
	{
		return documentProvider;
	}

	/**
	 * @param input a StringEditorInput
	 * @throws PartInitException if the stylesheet's location is not a URL
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		setInput(input);
		StringEditorInput stringInput = (StringEditorInput) input;
		try
		{
			doc = new Doc(EMPTY_STYLESHEET, null);
			doc.read(stringInput.getContent(), getLocation(stringInput));
		}
		catch (XMLStreamException e)
		{
			// A stylesheet that does not parse opens on the source page; this page stays empty.
			parseError = e;
		}
		catch (MalformedURLException e)
		{
			throw new PartInitException(e.getMessage(), e);
		}
		sourceDocument = new Document(doc, true);
		targetDocument = new Document(doc, false);
		// an assigned document changes the stylesheet
		Runnable changed = () -> setDirty(true);
		sourceDocument.addListener(changed);
		targetDocument.addListener(changed);
	}

	private static URL getLocation(StringEditorInput input) throws MalformedURLException
	{
		IFile file = input.getLocalFile();
		return file == null ? null : file.getLocationURI().toURL();
	}

	@Override
	public void createPartControl(Composite parent)
	{
		lineViewer = new LineViewer(parent);
		lineViewer.sourceViewer.setInput(sourceDocument);
		lineViewer.targetViewer.setInput(targetDocument);
		loadDocuments();
	}

	/**
	 * Reads and shows the structures of the documents the stylesheet names.
	 */
	private void loadDocuments()
	{
		for (Document document : new Document[] { sourceDocument, targetDocument })
		{
			try
			{
				document.load();
			}
			catch (IOException | XMLStreamException e)
			{
				CommonActivator.logException(e);
			}
		}
		lineViewer.showStructure();
	}

	/**
	 * Reads the stylesheet anew from its text, e.g. after the source page changed or the file was
	 * saved under another name.
	 */
	void reload(StringEditorInput input, String text) throws XMLStreamException, MalformedURLException
	{
		doc.read(text, getLocation(input));
		setInput(input);
		loadDocuments();
		setDirty(false);
	}

	/**
	 * @return the stylesheet as text
	 */
	String getText() throws XMLStreamException
	{
		return doc.asXML();
	}

	void setDirty(boolean dirty)
	{
		this.dirty = dirty;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Does nothing: XSLTEditorMultiPage saves the stylesheet.
	 */
	@Override
	public void doSave(IProgressMonitor monitor)
	{
	}

	@Override
	public void doSaveAs()
	{
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		return false;
	}

	@Override
	public void setFocus()
	{
		lineViewer.sourceViewer.getControl().setFocus();
	}
}
