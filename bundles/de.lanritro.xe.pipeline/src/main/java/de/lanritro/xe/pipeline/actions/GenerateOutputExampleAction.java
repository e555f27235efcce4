/*
 * Creates an example document from an output adapter file chosen in the navigator and writes it
 * into the workspace. run follows the same steps as the input variant, but the path fields are
 * used the other way round. The output path holds the example file that is read, chosen with the
 * input dialog, and the input path holds the destination, chosen with the save dialog. The written
 * file is stored as the output file for the base class to open, and both paths are cleared after
 * every run.
 */
package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.EclipseToolbox;
import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.Adapter;
import de.lanritro.xe.adapter.OutputAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class GenerateOutputExampleAction extends GenerateExampleAction {
	/** the action id */
	public static final String ID = "de.lanritro.xe.actions.generateOutput";
	/** the action name */
	public static final String NAME = CommonMessages.GenerateOutputExampleAction_output_for_mapping;

	public GenerateOutputExampleAction() {
		super();
		setId(ID);
		setText(NAME);
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#generate(java.io.InputStream, java.io.OutputStream)
	 */
	@Override
	protected void generate(InputStream is, OutputStream os) throws Exception {
		Adapter adapter = getAdapter();
		// Any adapter that is not an OutputAdapter writes nothing, so the buffer stays empty.
		if (adapter instanceof OutputAdapter) {
			OutputAdapter outputAdapter = (OutputAdapter) adapter;
			outputAdapter.generateInputExampleForOutputAdapter(is, os);
		}
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getDefaultSaveAsFileName()
	 */
	@Override
	public String getDefaultSaveAsFileName() {
		return "output.xml";
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getInputMessage()
	 */
	@Override
	protected String getInputMessage() {
		return CommonMessages.GenerateOutputExampleAction_select_output_long;
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getInputTitel()
	 */
	@Override
	protected String getInputTitel() {
		return CommonMessages.GenerateOutputExampleAction_select_output_short;
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getSaveMessage()
	 */
	@Override
	protected String getSaveMessage() {
		return CommonMessages.GenerateOutputExampleAction_select_destination_long;
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getSaveTitel()
	 */
	@Override
	protected String getSaveTitel() {
		return CommonMessages.GenerateOutputExampleAction_select_destination_short;
	}

	/*
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// The result is ignored. A selection without a file keeps the earlier adapter, and a
		// malformed document sets it to null so the check below rejects it.
		parseSelectedFileToAdapter();
		Adapter adapter = getAdapter();
		if (adapter != null && adapter.getType().isOutput()) {
			InputStream is = null;
			OutputStream os = new ByteArrayOutputStream();
			try {
				IFile inputFile = null;
				IFile outputFile = null;
				// get input
				IPath outputPath = getOutputPath();
				if (outputPath == null || outputPath.isEmpty()) {
					OutputAdapter outputAdapter = (OutputAdapter) adapter;
					// When the adapter does not generate output, no example is asked for; getFile
					// returns null for the empty path and generate gets a null stream.
					if (outputAdapter.generatesOutput()) {
						// The input-file dialog, titled with the output-example messages, picks
						// the file that is read as the source.
						setOutputPath(selectInputPath());
						if (getOutputPath() == null || getOutputPath().isEmpty()) {
							CommonActivator.openError(
									CommonActivator.getActiveWorkbenchShell(),
									CommonMessages.GenerateOutputExampleAction_action_cancelled,
									CommonMessages.GenerateOutputExampleAction_no_output_example_selected_action_cancelled);

							// Returning here still runs finally, which closes the streams and
							// clears both paths.
							return;
						}
					}
				}
				outputFile = getFile(getOutputPath());
				if (outputFile != null)
					is = outputFile.getContents();
				// get output
				IPath inputPath = getInputPath();
				if (inputPath == null || inputPath.isEmpty()) {
					// The save dialog proposes output.xml in the project's Data folder, or in the
					// project root when that folder is missing, and its result becomes the
					// destination.
					setInputPath(selectOutputPath());
					if (getInputPath() == null || getInputPath().isEmpty()) {
						CommonActivator.openError(
								CommonActivator.getActiveWorkbenchShell(),
								CommonMessages.GenerateOutputExampleAction_action_cancelled,
								CommonMessages.GenerateOutputExampleAction_no_destination_file_selected_action_cancelled);

						return;
					}
				}
				inputFile = getFile(getInputPath());
				// generate
				generate(is, os);
				// write
				EclipseToolbox.updateEclipseFile(inputFile, ((ByteArrayOutputStream) os).toByteArray());
				// The destination is stored as the output file so runWithOpeningDestFileEditor
				// opens the file just written.
				setOutputFile(inputFile);
			} catch (Exception e) {
				// Failures are only logged; the user sees no error dialog.
				XSLEasy.logException(e);
			} finally {
				Utils.closeStream(os);
				Utils.closeStream(is);
				// Both paths are cleared so the next run asks for them again.
				setOutputPath(null);
				setInputPath(null);
			}
		} else
			CommonActivator.openError(CommonActivator.getActiveWorkbenchShell(),
					CommonMessages.GenerateOutputExampleAction_action_cancelled,
					CommonMessages.GenerateOutputExampleAction_adapter_not_supported_or_adapter_broken);
	}
}
