/*
 * Runs the XSLT mapping open in the multi-page editor as a transformation and shows the result in
 * the browser view. run() finds the active editor on the calling thread and schedules a background
 * job. The job reads the source and target schema references from the editor's Doc model. It gets
 * the stylesheet text from the text page or by serializing the model, then calls transformLocally
 * with Saxon or Xalan as the preference selects. transformLocally applies the stylesheet to the
 * source schema file, which is resolved next to the mapping file, and writes the output into the
 * browser temp folder. The result file is handed back through the tempFile field, and a UI job
 * then opens it in the browser view and reactivates the editor.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.document.IDocument;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.preferences.XSLProcessorPreferencePage;
import de.lanritro.xe.views.XEBrowserView;
import de.lanritro.xslteditor.core.editors.StringEditorInput;
import de.lanritro.xslteditor.core.editors.XSLTEditor;
import de.lanritro.xslteditor.core.editors.XSLTEditorMultiPage;
import de.lanritro.xslteditor.core.model.xslt.Doc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * action class for mapping transformation
 * 
 */
public class TransformMappingAction extends Action implements IEditorActionDelegate
{
	/**
	 * Base name of the result file; transformLocally appends an extension taken from the
	 * stylesheet's media type, so runs with the same media type overwrite the same file.
	 */
	public static final String TMP_FILENAME = "tempTransformResult"; //$NON-NLS-1$
	/**
	 * Used both as the action id and as the command definition id.
	 */
	public static final String ID = "de.lanritro.xe.RunAsTransformation"; //$NON-NLS-1$
	/**
	 * Refreshed from the preference store on every job run; true selects the Saxon factory, false
	 * the Xalan factory.
	 */
	boolean saxonEnabled = false;
	boolean defaultLocalProcessingEnabled = false;
	private final IPreferenceStore store;

	/**
	 * Result of the latest transformation, or null; written by the background job and read by the
	 * UI job that job schedules.
	 */
	private File tempFile;

	File getTempFile()
	{
		return tempFile;
	}

	void setTempFile(File tempFile)
	{
		this.tempFile = tempFile;
	}

	/**
	 * Each entry becomes a stylesheet parameter on every transformation; keys are cast to String
	 * when applied, so they must be strings.
	 */
	Properties xslParameters = new Properties();
	/**
	 * Design page of the editor the last run started from; set in run() and used by the job and by
	 * the error dialogs to find the shell.
	 */
	XSLTEditor xsltEditor;

	public TransformMappingAction()
	{
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(CommonIcon.RUN_ENABLE.getImageDescriptor());
		setDisabledImageDescriptor(CommonIcon.RUN_DISABLE.getImageDescriptor());
		store = new XSLProcessorPreferencePage().getPreferenceStore();
	}

	/**
	 * gets active editor part of workbench
	 * 
	 * @return editor part
	 */
	protected IEditorPart getTargetEditorPart()
	{
		return XSLEasy.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}
	
	/**
	 * Open in the XExtraCO-Browserview a selected file resource
	 * 
	 * @param f
	 */
	void openViewer(File f)
	{
		XEBrowserView browser;

		try {
			// The returned view is cast, so the view registered under this id must be an
			// XEBrowserView.
			browser = (XEBrowserView) CommonActivator.showView("de.lanritro.xe.views.xebrowser", XEBrowserView.NAME); //$NON-NLS-1$

			// The file is converted to a file URL so that the embedded browser can load it by
			// address.
			URL url = f.toURI().toURL();

			String urlString = url.toString();

			browser.getBrowser().setUrl(urlString);

		} catch (MalformedURLException e) {
			CommonActivator.openError(CommonActivator.getActiveWorkbenchShell(), NLS.bind(CommonMessages.TransformMappingAction_error_message_errorshowing, XEBrowserView.NAME), NLS.bind(CommonMessages.TransformMappingAction_error_message_notloaded, XEBrowserView.NAME));
			XSLEasy.logException(e);
		}
	}

	/**
	 * runs mapping transformation
	 */
	public void run()
	{
		IEditorPart targetEditor = getTargetEditorPart();
		// No active editor means there is nothing to transform.
		if (targetEditor == null) {
			return;
		}
		final IEditorInput editorInput = targetEditor.getEditorInput();
		// The editor is cast to XSLTEditorMultiPage, and its first page is taken as the design
		// editor; the active page decides below where the stylesheet text comes from.
		xsltEditor = (XSLTEditor) ((XSLTEditorMultiPage) targetEditor).getInternalEditor(0);
		final IEditorPart activeEditorPage = ((XSLTEditorMultiPage) targetEditor).getActiveEditorPage();

		// Only the last '/' segment of the input name goes into the job name; for example,
		// 'a/b/map.xsl' gives 'map.xsl'.
		String segments[] = editorInput.getName().split("/"); //$NON-NLS-1$
		String name = segments[segments.length - 1];

		Job job = new Job(CommonMessages.TransformMappingAction_job_name + " " + name) //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				final IDocument document = xsltEditor.getDocumentProvider().getDocument(editorInput);
				Doc content = (Doc) document.getContent();
				final String inputSchema = content.getSource();
				String outputSchema = content.getTarget();

				// With no source there is nothing to transform, so an error dialog is scheduled on
				// the UI thread and the job ends as cancelled.
				if (inputSchema == null) {
					new UIJob("") //$NON-NLS-1$
					{

						@Override
						public IStatus runInUIThread(IProgressMonitor aMonitor)
						{
							CommonActivator.openError(xsltEditor.getEditorSite().getShell(), CommonMessages.TransformMappingAction_error_transformation_title, CommonMessages.TransformMappingAction_error_transformation_message_error + " " + CommonMessages.TransformMappingAction_error_transformation_message_noinput); //$NON-NLS-1$
							return Status.OK_STATUS;
						}

					}.schedule();
					
					return Status.CANCEL_STATUS;
				}

				// Preferences are read on every run, so a changed processor choice applies to the
				// next transformation.
				saxonEnabled = getStore().getBoolean("SaxonProcessor"); //$NON-NLS-1$
				defaultLocalProcessingEnabled = getStore().getBoolean("DefaultProcessorLocal");  //$NON-NLS-1$

				String mapping = null;
				// When the text page is active, its text is used as is; otherwise the design model
				// is serialized to XML.
				if (!activeEditorPage.equals(xsltEditor)) {
					StructuredTextEditor txtEditor = (StructuredTextEditor) activeEditorPage;
					mapping = txtEditor.getDocumentProvider().getDocument(txtEditor.getEditorInput()).get();
				} else {
					StringWriter stringWriter = new StringWriter();
					XMLEventWriter writer = null;
					try {
						writer = XMLOutputFactory.newInstance().createXMLEventWriter(stringWriter);
						content.write(writer);
						writer.flush();

						mapping = stringWriter.toString();

						// The event writer escapes '&' in text, so character references held as
						// text come out as "&amp;#". This turns them back into "&#" references
						// before the stylesheet is compiled.
						mapping = mapping.replaceAll("&amp;#", "&#"); //$NON-NLS-1$ //$NON-NLS-2$ 
					} catch (XMLStreamException e) {
						// On failure mapping stays null and the error is only logged;
						// transformLocally then fails at the StringReader and reports an error
						// dialog.
						XSLEasy.logException(e);
					} catch (FactoryConfigurationError e) {
						XSLEasy.logException(e);
					} finally {
						Utils.closeWriter(stringWriter);
						Utils.closeXMLEventWriter(writer);
					}
				}

				// The input is cast to StringEditorInput; it is transformed only if it has a local
				// workspace file, because schema references are resolved against that file's
				// location.
				StringEditorInput input = (StringEditorInput) editorInput;
				IFile localFile = input.getLocalFile();
				// A result of an earlier run is not shown again.
				setTempFile(null);
				if (localFile != null) {
					setTempFile(transformLocally(input, inputSchema, outputSchema, mapping, saxonEnabled ? XsltTransformerFactory.SAXON : XsltTransformerFactory.XALAN));
				}

				// A null result, whether from a failed transformation or from an input without a
				// local file, shows nothing.
				if (getTempFile() != null) {
					new UIJob(CommonMessages.TransformMappingAction_uijob_name) {

						@Override
						public IStatus runInUIThread(IProgressMonitor aMonitor)
						{

							// Show result in browser view.
							openViewer(getTempFile());
							// Showing the browser view moves focus, so the editor the run started
							// from is activated again.
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							page.activate(getTargetEditorPart());

							return Status.OK_STATUS;
						}

					}.schedule();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	IPreferenceStore getStore()
	{
		return store;
	}

	/**
	 * transformation with stylesheet processor
	 * 
	 * @param inputSchema
	 * @param fac
	 * @return result file, or null if there is none
	 */
	File transformLocally(StringEditorInput editorInput, String inputSchema, String outputSchema, String mapping, XsltTransformerFactory fac)
	{
		String inputSchemaPathString = null;
		String outputSchemaPathString = null;

		StringReader sreader = null;
		InputStream inputSchemaIs = null;
		OutputStream resultOs = null;

		try {
			sreader = new StringReader(mapping);
			// The stylesheet is compiled first, so an invalid mapping fails before any file is
			// opened.
			Transformer transformer = fac.createTransformer(new StreamSource(sreader));

			for (Object o : xslParameters.keySet()) {
				String key = (String) o;
				transformer.setParameter(key, xslParameters.getProperty(key));
			}

			// The mapping file's file-system location is the base for resolving schema references.
			IPath mappingPath = new Path(editorInput.getLocalFile().getLocationURI().getPath());
			// The editor content is parsed here only to learn the encoding declared in it.
			Document contentDoc = DocumentHelper.parseText(editorInput.getContent());
			// The encoding from the mapping's XML declaration is used to URL-decode the schema
			// references; without one it is UTF-8.
			String charSet = contentDoc.getXMLEncoding() == null ? "UTF-8" : contentDoc.getXMLEncoding(); //$NON-NLS-1$

			IPath inputSchemaPath = null;
			if (inputSchema != null) {
				// Example: with the mapping at /ws/p/map.xsl and the source
				// 'data/in%20put.xml#root', cutting at '#' and decoding gives 'data/in put.xml',
				// and appending that to the mapping's folder gives /ws/p/data/in put.xml.
				inputSchemaPathString = URLDecoder.decode(inputSchema.split("#")[0], charSet); //$NON-NLS-1$
				inputSchemaPath = new Path(inputSchemaPathString);
				inputSchemaPath = mappingPath.removeLastSegments(1).append(inputSchemaPath);
				inputSchemaPathString = inputSchemaPath.makeRelative().toString();
			}

			IPath outputSchemaPath = null;
			if (outputSchema != null) {
				// The target reference is cut, decoded and resolved the same way as the source.
				outputSchemaPathString = URLDecoder.decode(outputSchema.split("#")[0], charSet); //$NON-NLS-1$
				outputSchemaPath = new Path(outputSchemaPathString);
				outputSchemaPath = mappingPath.removeLastSegments(1).append(outputSchemaPath);
				outputSchemaPathString = outputSchemaPath.makeRelative().toString();
			}

			File tempFileResult = null;
			// Only a resolved source schema produces a result file; without one, null is returned.
			if (inputSchemaPath != null) {
				File inputSchemaFile = inputSchemaPath.toFile();
				inputSchemaIs = new FileInputStream(inputSchemaFile);
				StreamSource source = new StreamSource(inputSchemaIs);

				StreamResult result = new StreamResult();
				XEBrowserView.BROWSER_TMP.mkdirs();

				// The file extension comes from the media type in the stylesheet's output
				// settings, through Utils.getExtension.
				String extension = Utils.getExtension(transformer.getOutputProperty(OutputKeys.MEDIA_TYPE));
				tempFileResult = new File(XEBrowserView.BROWSER_TMP, TMP_FILENAME + extension);
				resultOs = new FileOutputStream(tempFileResult);
				result.setOutputStream(resultOs);

				transformer.transform(source, result);

				resultOs.flush();
			}
			return tempFileResult;
		} catch (final Exception e) {
			new UIJob("Error") { //$NON-NLS-1$

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					CommonActivator.openError(xsltEditor.getEditorSite().getShell(), CommonMessages.TransformMappingAction_error_transformation_title, CommonMessages.TransformMappingAction_error_transformation_message_error + " " + CommonMessages.NESTED_ERROR_MESSAGE + ":\n" + e.getMessage() + "\n" + CommonMessages.ValidateMappingAction_errormessage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					return Status.OK_STATUS;
				}
			}.schedule();

			CommonActivator.logException(e);
		} finally {
			Utils.closeStream(resultOs);
			Utils.closeReader(sreader);
			Utils.closeStream(inputSchemaIs);
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface
	 * .action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// The delegate entry point ignores the action and takes the same path as the plain Action
		// run.
		run();
	}

	/**
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
