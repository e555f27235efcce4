package de.lanritro.xslteditor.core.editors;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xslteditor.core.model.xslt.Doc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

import javax.xml.stream.XMLStreamException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * The XSLT editor: a graphical page (XSLTEditor) and a source page on the same stylesheet. A
 * change on one page shows on the other when the page is switched; saving writes the stylesheet
 * to its file. A subclass creates the pages with addPages.
 */
public abstract class XSLTEditorMultiPage extends MultiPageEditorPart
{
	private static final int GRAPHICAL_PAGE = 0;
	private static final int SOURCE_PAGE = 1;

	/**
	 * The input of both pages.
	 */
	protected StringEditorInput internalEditorInput;

	private XSLTEditor graphicalEditor;
	private StructuredTextEditor sourceEditor;
	/**
	 * The source text the graphical page was last read from or written to.
	 */
	private String syncedText;

	/**
	 * The source page: a text editor that leaves closing and "save as" to its multi-page editor.
	 */
	public static class StructuredTextEditorEx extends StructuredTextEditor
	{
		private final XSLTEditorMultiPage owner;

		public StructuredTextEditorEx(XSLTEditorMultiPage owner)
		{
			this.owner = owner;
		}

		@Override
		public void close(boolean save)
		{
			owner.close(save);
		}

		@Override
		public void doSaveAs()
		{
			owner.doSaveAs();
		}
	}

	/**
	 * Adds the graphical page (index 0) and the source page (index 1), both on the input.
	 * 
	 * @param showSource whether the editor opens on the source page
	 */
	protected void addPages(boolean showSource, XSLTEditor graphical, StructuredTextEditor source, IEditorInput input) throws PartInitException
	{
		graphicalEditor = graphical;
		sourceEditor = source;
		setPageText(addPage(graphical, input), CommonMessages.XSLTEditorMultiPage_mappingPage);
		setPageText(addPage(source, input), CommonMessages.XSLTEditorMultiPage_sourcePage);
		// Not in step with a stylesheet that did not parse: the graphical page reads it when shown.
		syncedText = graphical.parseError == null ? getSourceDocument().get() : null;
		if (showSource || graphical.parseError != null)
		{
			setActivePage(SOURCE_PAGE);
		}
	}

	private IDocument getSourceDocument()
	{
		return sourceEditor.getDocumentProvider().getDocument(sourceEditor.getEditorInput());
	}

	/**
	 * @return the editor of the page, 0 for the graphical page
	 */
	public IEditorPart getInternalEditor(int index)
	{
		return getEditor(index);
	}

	public IEditorPart getActiveEditorPage()
	{
		return getActiveEditor();
	}

	/**
	 * Closes the editor, later in the UI thread, unless it is closed by then.
	 */
	public void close(final boolean save)
	{
		getSite().getShell().getDisplay().asyncExec(() -> {
			if (getSite().getPage() != null)
				getSite().getPage().closeEditor(XSLTEditorMultiPage.this, save);
		});
	}

	@Override
	protected void setInput(IEditorInput input)
	{
		super.setInput(input);
		setPartName(input.getName());
	}

	@Override
	protected void pageChange(int newPageIndex)
	{
		try
		{
			if (newPageIndex == GRAPHICAL_PAGE)
			{
				updateGraphicalPage();
			}
			else
			{
				updateSourcePage();
			}
		}
		catch (XMLStreamException | MalformedURLException e)
		{
			MessageDialog.openError(getSite().getShell(), CommonMessages.XSLTEditorMultiPage_errorTitle, e.getMessage());
			if (newPageIndex == GRAPHICAL_PAGE)
			{
				// a stylesheet that does not parse stays on the source page
				setActivePage(SOURCE_PAGE);
				return;
			}
		}
		super.pageChange(newPageIndex);
	}

	/**
	 * Reads the graphical page anew if the source text changed since the pages were last in step.
	 */
	private void updateGraphicalPage() throws XMLStreamException, MalformedURLException
	{
		String text = getSourceDocument().get();
		if (!text.equals(syncedText))
		{
			graphicalEditor.reload(internalEditorInput, text);
			syncedText = text;
		}
	}

	/**
	 * Writes the changes of the graphical page into the source text.
	 */
	private void updateSourcePage() throws XMLStreamException
	{
		if (graphicalEditor.isDirty())
		{
			syncedText = graphicalEditor.getText();
			getSourceDocument().set(syncedText);
			graphicalEditor.setDirty(false);
		}
	}

	/**
	 * Writes the stylesheet to its file: the changes of the graphical page go into the source text
	 * first.
	 */
	@Override
	public void doSave(IProgressMonitor monitor)
	{
		try
		{
			updateSourcePage();
		}
		catch (XMLStreamException e)
		{
			CommonActivator.logException(e);
		}
		sourceEditor.doSave(monitor);
		internalEditorInput.setContent(getSourceDocument().get());
	}

	/**
	 * Writes the stylesheet to a file the user chooses and goes on editing that file. The source and
	 * target paths are made relative to the new file.
	 */
	@Override
	public void doSaveAs()
	{
		IFile original = internalEditorInput.getLocalFile();
		SaveAsDialog dialog = new SaveAsDialog(getSite().getShell());
		if (original != null)
		{
			dialog.setOriginalFile(original);
		}
		if (dialog.open() != Window.OK)
		{
			return;
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(dialog.getResult());
		try
		{
			updateSourcePage();
			String text = getSourceDocument().get();
			try
			{
				Doc doc = new Doc(text, original == null ? null : original.getLocationURI().toURL());
				if (doc.getSource() != null || doc.getTarget() != null)
				{
					doc.setLocation(file.getLocationURI().toURL());
					text = doc.asXML();
				}
			}
			catch (XMLStreamException e)
			{
				// not well-formed: written as it is
			}

			InputStream in = new ByteArrayInputStream(text.getBytes(Charset.forName(internalEditorInput.getCharset())));
			if (file.exists())
			{
				file.setContents(in, true, true, null);
			}
			else
			{
				file.create(in, true, null);
			}

			internalEditorInput = new StringEditorInput(file.getContents(), file);
			setInput(internalEditorInput);
			sourceEditor.setInput(internalEditorInput);
			syncedText = getSourceDocument().get();
			graphicalEditor.reload(internalEditorInput, syncedText);
		}
		catch (XMLStreamException | URISyntaxException | CoreException | IOException e)
		{
			MessageDialog.openError(getSite().getShell(), CommonMessages.XSLTEditorMultiPage_errorTitle, e.getMessage());
		}
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		return true;
	}
}
