/*
 * Creates an example document from an input adapter file chosen in the navigator and writes it
 * into the workspace. run parses the selected file into an adapter through the base class. It asks
 * for a source file only when no input path is set and the adapter requires input, then asks for a
 * destination when no output path is set. The adapter writes into an in-memory buffer whose bytes
 * go into the destination file, which is kept as the output file for the base class to open in an
 * editor. Both paths are cleared after every run, so callers that preset them must do so before
 * each call.
 */
package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.EclipseToolbox;
import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.Adapter;
import de.lanritro.xe.adapter.InputAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class GenerateInputExampleAction extends GenerateExampleAction {
	/** the action id */
	public static final String ID = "de.lanritro.xe.actions.generateInput";
	/** the action name */
	public static final String NAME = CommonMessages.GenerateInputExampleAction_input_for_mapping;

	public GenerateInputExampleAction() {
		super();
		setId(ID);
		setText(NAME);
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#generate(java.io.InputStream, java.io.OutputStream)
	 */
	@Override
	protected void generate(InputStream is, OutputStream os) throws Exception {
		// This relies on run having parsed the adapter first; when the adapter type is not input
		// nothing is written and the buffer stays empty.
		Adapter adapter = getAdapter();
		if (adapter.getType().isInput()) {
			InputAdapter inputAdapter = (InputAdapter) adapter;
			inputAdapter.generateOutputExampleForInputAdapter(is, os);
		}
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getDefaultSaveAsFileName()
	 */
	@Override
	public String getDefaultSaveAsFileName() {
		return "input.xml";
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getInputMessage()
	 */
	@Override
	protected String getInputMessage() {
		return CommonMessages.GenerateInputExampleAction_select_example_long;
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getInputTitel()
	 */
	@Override
	protected String getInputTitel() {
		return CommonMessages.GenerateInputExampleAction_select_example_short;
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getSaveMessage()
	 */
	@Override
	protected String getSaveMessage() {
		return CommonMessages.GenerateInputExampleAction_select_destination_long;
	}

	/* 
	 * @see de.lanritro.xe.pipeline.actions.GenerateExampleAction#getSaveTitel()
	 */
	@Override
	protected String getSaveTitel() {
		return CommonMessages.GenerateInputExampleAction_select_destination_short;
	}

	/*
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// The boolean result is not checked. When the selection holds no file, the adapter from an
		// earlier parse or setAdapter stays in use. A malformed document sets it to null, so the
		// check below rejects it.
		parseSelectedFileToAdapter();
		Adapter adapter = getAdapter();
		if (adapter != null && adapter.getType().isInput()) {
			InputStream is = null;
			OutputStream os = new ByteArrayOutputStream();
			try {
				IFile inputFile = null;
				IFile outputFile = null;
				// get input
				IPath inputPath = getInputPath();
				if (inputPath == null || inputPath.isEmpty()) {
					InputAdapter inputAdapter = (InputAdapter) adapter;
					// An adapter that needs no input skips the dialog; getFile then returns null
					// for the unset path, so generate receives a null stream.
					if (inputAdapter.requiresInput()) {
						setInputPath(selectInputPath());
						if (getInputPath() == null || getInputPath().isEmpty()) {
							CommonActivator.openError(
									CommonActivator.getActiveWorkbenchShell(),
									CommonMessages.GenerateInputExampleAction_action_cancelled,
									CommonMessages.GenerateInputExampleAction_no_input_selected_action_cancelled);

							// Returning inside try still runs finally, which closes both streams
							// and clears both paths.
							return;
						}
					}
				}
				inputFile = getFile(getInputPath());
				if (inputFile != null)
					is = inputFile.getContents();
				// get output
				IPath outputPath = getOutputPath();
				if (outputPath == null || outputPath.isEmpty()) {
					setOutputPath(selectOutputPath());
					if (getOutputPath() == null || getOutputPath().isEmpty()) {
						CommonActivator.openError(
								CommonActivator.getActiveWorkbenchShell(),
								CommonMessages.GenerateInputExampleAction_action_cancelled,
								CommonMessages.GenerateInputExampleAction_no_destination_selected_action_cancelled);

						return;
					}
				}
				outputFile = getFile(getOutputPath());
				// generate
				generate(is, os);
				// write
				EclipseToolbox.updateEclipseFile(outputFile, ((ByteArrayOutputStream) os).toByteArray());
				// Kept so runWithOpeningDestFileEditor can open the written file; it is set only
				// after updateEclipseFile returns without an exception.
				setOutputFile(outputFile);
			} catch (Exception e) {
				// Any failure in reading, generating or writing is only logged; no dialog is shown
				// and the output file field is left as it was.
				XSLEasy.logException(e);
			} finally {
				Utils.closeStream(os);
				Utils.closeStream(is);
				// Clearing the paths makes the next run show the dialogs again unless a caller
				// sets them beforehand.
				setOutputPath(null);
				setInputPath(null);
			}
		} else
			CommonActivator.openError(CommonActivator.getActiveWorkbenchShell(),
					CommonMessages.GenerateInputExampleAction_action_cancelled,
					CommonMessages.GenerateInputExampleAction_adapter_not_supported_or_adapter_broken);
	}
}
