package de.lanritro.xslteditor.core.editors;

import de.lanritro.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input holding the text of a stylesheet and the workspace file it was read from. It adapts
 * to that file, so a text editor on this input edits the file.
 */
public class StringEditorInput extends PlatformObject implements IStorageEditorInput
{
	private final IFile localFile;
	private final String charset;
	private String content;

	/**
	 * Reads the stream to its end and closes it.
	 * 
	 * @param stream the stylesheet, in the charset of the file
	 * @param localFile the file, or null (the text is then read as UTF-8)
	 */
	public StringEditorInput(InputStream stream, IFile localFile) throws IOException
	{
		this.localFile = localFile;
		try
		{
			charset = localFile == null ? StandardCharsets.UTF_8.name() : localFile.getCharset();
			content = Utils.readInputStream(stream, charset);
		}
		catch (CoreException e)
		{
			throw new IOException(e);
		}
		finally
		{
			Utils.closeStream(stream);
		}
	}

	/**
	 * @return the file the text was read from, or null
	 */
	public IFile getLocalFile()
	{
		return localFile;
	}

	/**
	 * @return the text, as read or as last saved
	 */
	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * @return the charset the text was read with
	 */
	public String getCharset()
	{
		return charset;
	}

	public IStorage getStorage()
	{
		return new IStorage()
		{
			public InputStream getContents()
			{
				return new ByteArrayInputStream(content.getBytes(Charset.forName(charset)));
			}

			public IPath getFullPath()
			{
				return localFile == null ? null : localFile.getFullPath();
			}

			public String getName()
			{
				return StringEditorInput.this.getName();
			}

			public boolean isReadOnly()
			{
				return localFile == null;
			}

			public <T> T getAdapter(Class<T> adapter)
			{
				return null;
			}
		};
	}

	public boolean exists()
	{
		return localFile != null && localFile.exists();
	}

	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	public String getName()
	{
		return localFile == null ? "" : localFile.getName(); //$NON-NLS-1$
	}

	public IPersistableElement getPersistable()
	{
		return null;
	}

	public String getToolTipText()
	{
		return localFile == null ? getName() : localFile.getFullPath().toString();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		if (adapter == IFile.class || adapter == IResource.class)
		{
			return adapter.cast(localFile);
		}
		return super.getAdapter(adapter);
	}
}
