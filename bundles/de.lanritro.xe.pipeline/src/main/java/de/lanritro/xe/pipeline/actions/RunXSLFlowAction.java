package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.IconProvider;
import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.Adapter;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.adapter.InputAdapter;
import de.lanritro.xe.adapter.OutputAdapter;
import de.lanritro.xe.editors.ComponentDesc;
import de.lanritro.xe.pipeline.editors.PipelineEditor;
import de.lanritro.xe.pipeline.img.PipelineIcon;
import de.lanritro.xe.preferences.XSLProcessorPreferencePage;
import de.lanritro.xe.views.XEBrowserView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

/**
 * Action class for running whole XSL pipelines.
 * 
 */
public class RunXSLFlowAction extends Action implements IEditorActionDelegate, IAction {
	/** The unique ID of this generic action. */
	public static final String ID = "de.lanritro.xe.actions.RunXSLFlow"; //$NON-NLS-1$

	/** The name of the action. */
	public static final String NAME = CommonMessages.RunXSLFlowAction_run_pipeline;

	/** Eclipse Preferences Storage.*/
	private final IPreferenceStore store;

	/** flag - user prefers saxon to run XSLT-Transformation */
	boolean saxonEnabled = false;	
	/**
	 * Replaced at the start of every run inside the job. The perform methods dereference it, so
	 * they may only be called after it has been set.
	 */
	RunXSLPipeline pipeRunner = null;

	public RunXSLFlowAction() {
		super();
		setId(ID);
		setText(NAME);
		setImageDescriptor(PipelineIcon.RUN_ENABLE.getImageDescriptor());
		setDisabledImageDescriptor(PipelineIcon.RUN_DISABLE.getImageDescriptor());
		store = new XSLProcessorPreferencePage().getPreferenceStore();
	}

	/**
	 * Creates an Adapter from an InputStream.
	 * @param adapterContent - InputStream
	 * @return Adapter
	 */
	private Adapter configureAdapter(InputStream adapterContent) throws DocumentException, CoreException {
		// A CoreException from the adapter factory or configure goes to the caller, so the run
		// stops and shows its message. The stream is closed in every case, including a
		// DocumentException from parsing.
		Adapter adapter = null;

		try {
			Document adapterDoc = new SAXReader().read(adapterContent);
			Element rootElement = adapterDoc.getRootElement();
			AdapterFactoryEclipse adapterFactory = new AdapterFactoryEclipse();
			adapter = adapterFactory.makeAdapter(adapterDoc);
			adapter.configure(rootElement);
		} finally {
			Utils.closeStream(adapterContent);
		}
		return adapter;
	}

	/**
	 * The editor the action runs against; subclasses may override it.
	 */
	protected IEditorPart getTargetEditorPart() {
		return XSLEasy.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	/**
	 * Handles the data flow for the input adapter processing.
	 * @param editor the data flow editor
	 * @param inputDataIs the input data to process
	 */
	InputStream performExecuteInputAdapter(final PipelineEditor editor, String inputAdapterPath, InputStream inputDataIs) throws Exception{
		final Label inputAdapterArrow = editor.getInputAdapterArrow();
		boolean isEmpty = false;
		InputStream adapterResultIs = null;
		// With a path, a null result marks the arrow red. This happens when the file is not an
		// input adapter or configuring it failed. Without a path, the input stream is returned
		// unchanged.
		if (inputAdapterPath != null && !inputAdapterPath.isEmpty()) {
			try {
				IFile inputAdapterFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(inputAdapterPath));
				InputStream inputAdapterContentIs = inputAdapterFile.getContents();
				Adapter adapter = configureAdapter(inputAdapterContentIs);
				if (adapter instanceof InputAdapter){	
					InputAdapter inputAdapter = (InputAdapter) adapter;
					try {
						adapterResultIs = pipeRunner.executeInputAdapter(inputDataIs, inputAdapter);
					}catch(IllegalArgumentException iae){
						// RunXSLPipeline raises this when the adapter requires input but
						// inputDataIs is null, as when no input document is configured.
						throw new Exception(CommonMessages.RunXSLFlowAction_adapter_requires_input, iae);
					}
				}
				return adapterResultIs;
			}finally{
				// Runs on both return and exception. If a stage throws, adapterResultIs is still
				// null and the arrow turns red. The image is set from a UIJob because this code
				// runs in a background job, and SWT widgets may only be touched on the UI thread.
				final IconProvider image;
				if(isEmpty){
					image = PipelineIcon.ARROW_GREY;
				}else{
					if (adapterResultIs != null) {
						image = PipelineIcon.ARROW_GREEN_ADAPTER;
					} else {
						image = PipelineIcon.ARROW_RED_ADAPTER;
					}
				}
				new UIJob(CommonMessages.RunXSLFlowAction_changinge_image) {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						inputAdapterArrow.setImage(image.getImage());
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}else{
			isEmpty = true;
			adapterResultIs = inputDataIs;
			return inputDataIs;
		}
	}

	/**
	 * Handles the data flow for the output adapter processing.
	 * @param editor the data flow editor
	 * @param outputAdapterIs the input data to process
	 * @return InputStream
	 */
	InputStream performExecuteOutputAdapter(final PipelineEditor editor, String outputAdapterPath, InputStream outputAdapterIs) throws Exception {
		final Label outputAdapterArrow = editor.getOutputAdapterArrow();
		InputStream adapterResultIs = null;
		boolean isEmpty = false;
		// Here the try also covers the empty-path branch, so a missing output adapter greys its
		// arrow.
		try {
			if (outputAdapterPath != null && !outputAdapterPath.isEmpty()) {
				IFile outputAdapterFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(outputAdapterPath));
				InputStream outputAdapterContentIs = outputAdapterFile.getContents();
				Adapter adapter = configureAdapter(outputAdapterContentIs);
				if (adapter instanceof OutputAdapter) {
					OutputAdapter outputAdapter = (OutputAdapter) adapter;
					try {
						adapterResultIs = pipeRunner.executeOutputAdapter(outputAdapterIs, outputAdapter);
					} catch(IllegalArgumentException iae) {
						// Output adapters always require input, so a null mapping result ends up
						// here.
						throw new Exception(CommonMessages.RunXSLFlowAction_adapter_requires_input, iae);
					}
				}
			} else{
				isEmpty = true;
				adapterResultIs = outputAdapterIs;
				return outputAdapterIs;
			}	
			return adapterResultIs;
		} finally {
			final IconProvider image;
			if(isEmpty){
				image = PipelineIcon.ARROW_GREY;
			}else{
				if (adapterResultIs != null) {
					image = PipelineIcon.ARROW_GREEN_ADAPTER;
				} else {
					image = PipelineIcon.ARROW_RED_ADAPTER;
				}
			}

			new UIJob(CommonMessages.RunXSLFlowAction_changinge_image) {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					outputAdapterArrow.setImage(image.getImage());
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	/**
	 * Executes XSLT Transformation to perform the component mapping. 
	 * @param editor the XML Pipeline Editor
	 * @param inputDataIs Stream with input data
	 * @param mappingPath Path to the mapping
	 * @return InputStream
	 */
	InputStream performMapping(PipelineEditor editor, InputStream inputDataIs, String mappingPath) throws Exception{
		final Label mappingArrow = editor.getMappingArrow();
		InputStream mappingResultIs = null;
		InputStream mappingContentIs = null;
		boolean isEmpty = false;

		try{
			if (mappingPath != null && !mappingPath.isEmpty()) {
				IFile mappingFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(mappingPath));
				mappingContentIs = mappingFile.getContents();

				mappingResultIs = pipeRunner.executeMapping(inputDataIs, mappingContentIs);

			} else {
				isEmpty = true;
				mappingResultIs = inputDataIs;
				return inputDataIs;
			}
			return mappingResultIs;

		}finally{
			final IconProvider image;

			if(isEmpty){
				image = PipelineIcon.ARROW_GREY;
			}else{
				if (mappingResultIs != null) {
					image = PipelineIcon.ARROW_GREEN_MAPPING;
				} else {
					image = PipelineIcon.ARROW_RED_MAPPING;
				}
			}
			new UIJob(CommonMessages.RunXSLFlowAction_changinge_image) {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					mappingArrow.setImage(image.getImage());
					return Status.OK_STATUS;
				}
			}.schedule();
			// Closing the mapping source does not affect the returned stream, which RunXSLPipeline
			// has already buffered in memory or in a temp file.
			Utils.closeStream(mappingContentIs);
		}
	}

	/**
	 * Reads the given input document.
	 * 
	 * @param editor the Pipeline editor
	 * @param inputDataPath Path to input document
	 * @return InputStream the input data content
	 */
	InputStream performReadInputData(final PipelineEditor editor, String inputDataPath) throws CoreException {
		final Label componentDataArrow = editor.getInputDataArrow();
		InputStream inputDataIs = null;
		boolean isEmpty = false;
		try {
			if (inputDataPath != null && !inputDataPath.isEmpty()){	
				IFile inputDataFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(inputDataPath));
				inputDataIs = inputDataFile.getContents();
				return inputDataIs;
			}else{
				isEmpty = true;
				// A missing input path yields null, which later stages receive as their input.
				return null;
			}
		}finally{
			final IconProvider image;

			if(isEmpty){
				image = PipelineIcon.ARROW_GREY;
			}else{
				if(inputDataIs != null){
					image = PipelineIcon.ARROW_GREEN_DOCUMENT;
				}else{
					image = PipelineIcon.ARROW_RED_DOCUMENT;
				}
			}
			new UIJob(CommonMessages.RunXSLFlowAction_changinge_image){
				public IStatus runInUIThread(IProgressMonitor monitor){
					componentDataArrow.setImage(image.getImage());
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/**
	 * Writes the result of the end of data processing chain to workspace. 
	 * @param editor the pipeline editor
	 * @param outputDataPath String with path to output document
	 * @return InputStream the written content
	 */
	InputStream performWriteOutput(final PipelineEditor editor, String outputDataPath, InputStream content) throws CoreException{
		final Label outputDataArrow = editor.getOutputDataArrow();
		InputStream resultIs = null;
		boolean isEmpty = false;
		try {
			if (outputDataPath != null && !outputDataPath.isEmpty()) {
				IFile outputDataFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(outputDataPath));
				// FORCE writes even when the workspace is out of sync with the file system. A
				// missing file is created. The file is then re-read so the viewer shows exactly
				// what was written.
				if (outputDataFile.exists())
					outputDataFile.setContents(content, IResource.FORCE, null);
				else
					outputDataFile.create(content, IResource.FORCE, null);
				resultIs = outputDataFile.getContents();
				return resultIs;
			} else {
				isEmpty = true;
				resultIs = content;
				return content;
			}
		}finally{
			final IconProvider image;
			if(isEmpty){
				image = PipelineIcon.ARROW_GREY;
			}else{
				if (resultIs != null) {
					image = PipelineIcon.ARROW_GREEN_DOCUMENT;
				} else {
					image = PipelineIcon.ARROW_RED_DOCUMENT;
				}
			}
			new UIJob(CommonMessages.RunXSLFlowAction_changinge_image) {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					outputDataArrow.setImage(image.getImage());
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		IEditorPart targetEditor = getTargetEditorPart();
		if (targetEditor != null && targetEditor instanceof PipelineEditor) {
			IEditorInput editorInput = targetEditor.getEditorInput();
			// Editors whose input is not a workspace file are ignored without any message.
			if (editorInput instanceof FileEditorInput) {	
				// Read on every run, so a changed processor preference takes effect without
				// recreating the action.
				saxonEnabled = store.getBoolean("SaxonProcessor");
				final PipelineEditor xePipelineEditor = (PipelineEditor) targetEditor;

				/**
				 * Creates a Job to run this action. Performs the complete processing chain by delegating to several methods. 
				 */
				new Job(CommonMessages.RunXSLFlowAction_run_pipeline) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						InputStream inputDataIs = null;
						InputStream inputAdapterResultIs = null;
						InputStream mappingResultIs = null;
						InputStream outputAdapterResultIs = null;
						InputStream outputDataResultIs = null;

						try {
							Document fileDoc = xePipelineEditor.getPipelineDocument();

							Element root = fileDoc.getRootElement();
							String inputDataPathString = root.elementText(ComponentDesc.INPUT_DOCUMENT.getId());
							String inputAdapterPathString = root.elementText(ComponentDesc.INPUT_ADAPTER.getId());
							String mappingPathString = root.elementText(ComponentDesc.MAPPING.getId());
							String outputAdapterPathString = root.elementText(ComponentDesc.OUTPUT_ADAPTER.getId());
							String outputDataPathString = root.elementText(ComponentDesc.OUTPUT_DOCUMENT.getId());
							
							// A fresh runner is created per run, using Saxon when the preference
							// is set and Xalan otherwise.
							pipeRunner = new RunXSLPipeline(saxonEnabled ? XsltTransformerFactory.SAXON : XsltTransformerFactory.XALAN); 

							inputDataIs = performReadInputData(xePipelineEditor, inputDataPathString);

							inputAdapterResultIs = performExecuteInputAdapter(xePipelineEditor, inputAdapterPathString, inputDataIs);

							mappingResultIs = performMapping(xePipelineEditor, inputAdapterResultIs, mappingPathString);
							
							outputAdapterResultIs = performExecuteOutputAdapter(xePipelineEditor, outputAdapterPathString, mappingResultIs);

							outputDataResultIs = performWriteOutput(xePipelineEditor, outputDataPathString, outputAdapterResultIs);

							// Fixed name, so each run overwrites the previous result file.
							final File file = new File(CommonActivator.TMP_FILE, "tempTransformResult"); //$NON-NLS-1$
							file.getParentFile().mkdirs();

							viewResult(outputDataResultIs, file);

						}catch(Exception e) {
							// Any stage failure ends the chain. Arrows of the stages not reached
							// keep their previous images.
							CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(),
									CommonMessages.TransformMappingAction_error_transformation_title, 
									CommonMessages.TransformMappingAction_error_transformation_message_error + " " + CommonMessages.NESTED_ERROR_MESSAGE + ":\n" + e.getMessage());
						}finally{
							// Stages skipped because their path is empty pass the same stream
							// object on, so one stream can appear in several of these variables.
							// The shown result is closed by viewResult's job once it is read.
							if (inputDataIs != outputDataResultIs) Utils.closeStream(inputDataIs);
							if (inputAdapterResultIs != outputDataResultIs) Utils.closeStream(inputAdapterResultIs);
							if (mappingResultIs != outputDataResultIs) Utils.closeStream(mappingResultIs);
							if (outputAdapterResultIs != outputDataResultIs) Utils.closeStream(outputAdapterResultIs);
						}		
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		} else {
			CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), CommonMessages.RunXSLFlowAction_no_active_pipeline, CommonMessages.RunXSLFlowAction_action_cancelled);
		}
	}
	
	/**
	 * Opens the XEBrowserView to display transformation result.
	 * @param is The transformation result InputStream
	 * @param file The file the result is written to before display
	 */
	public void viewResult(final InputStream is, final File file){
		// Copies the stream into the file and points the browser view at its file URL. This runs
		// on the UI thread because it opens a view and changes the browser.
		new UIJob(CommonMessages.RunXSLFlowAction_view_result) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				OutputStream os = null;		
				try{
					int nextChar;
					os  = new FileOutputStream(file);
					while ((nextChar = is.read()) != -1) {
						// read() returns 0 to 255 and write(int) keeps the low 8 bits, so bytes
						// are copied unchanged; for example, 0xC3 is written as 0xC3.
						os.write(nextChar);
					}
					os.flush();
					XEBrowserView browser = (XEBrowserView) CommonActivator.showView("de.lanritro.xe.views.xebrowser", XEBrowserView.NAME); //$NON-NLS-1$
					String urlString = file.toURI().toURL().toString();
					browser.getBrowser().setUrl(urlString);
				}catch(IOException e){
					CommonActivator.logException(e);
				}finally{
					Utils.closeStream(os);
					Utils.closeStream(is);
				}
				return  Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		run();		
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction , ISelection )
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	}
}
