/*
 * Checks an XSLT mapping by compiling it with the Saxon or Xalan factory, chosen by preference,
 * and reports the outcome in a dialog. run() picks the editor set through setTargetEditorPart, or
 * else the active editor. It gets the stylesheet by serializing the XSLTEditor's Doc model or from
 * the text page, and for StringEditorInput inputs passes it to validateLocally. validateLocally
 * records the outcome in valid and errorMessage. run() reads those fields to choose the
 * information or error dialog, and callers can also read them through isValid and getErrorMessage.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.document.IDocument;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.preferences.XSLProcessorPreferencePage;
import de.lanritro.xslteditor.core.editors.StringEditorInput;
import de.lanritro.xslteditor.core.editors.XSLTEditor;
import de.lanritro.xslteditor.core.editors.XSLTEditorMultiPage;
import de.lanritro.xslteditor.core.model.xslt.Doc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * action to validate a developed mapping
 *
 */
public class ValidateMappingAction extends Action
{
	/**
	 * Outcome of the last validation; validateLocally sets it through setValid.
	 */
	boolean valid = false;
	
	/**
	 * Message of the last failure, shown in the error dialog; cleared at the start of each run.
	 */
	String errorMessage = ""; //$NON-NLS-1$

	public static final String ID = "de.lanritro.xe.actions.validateMapping"; //$NON-NLS-1$
	public static final String NAME = CommonMessages.ValidateMappingAction_name;
	
	private final IPreferenceStore store;
	private XSLTEditor xslEditor;
	
	public ValidateMappingAction()
	{
		setId(ID);
		setText(NAME);		
		store = new XSLProcessorPreferencePage().getPreferenceStore();
	}
	
	/**
	 * returns error message 
	 * 
	 * @return error message 
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	
	/**
	 * returns target editor part
	 * @return editor part
	 */
	protected IEditorPart getTargetEditorPart()
	{
		// An editor set through setTargetEditorPart takes precedence over the workbench's active
		// editor.
		return xslEditor == null? XSLEasy.getActiveWorkbenchWindow().getActivePage().getActiveEditor() : xslEditor;
	}
	
	/**
	 * sets target-XSLT editor
	 * @param xslEditor XSLT editor
	 */
	public void setTargetEditorPart(XSLTEditor xslEditor)
	{
		this.xslEditor = xslEditor;
 	}
	
	/**
	 * return valid state
	 * 
	 * @return true if valid
	 */
	public boolean isValid()
	{
		return valid;
	}
	
	/**
	 * error dialog 
	 * 
	 * @param message for dialog
	 */
	public void openErrorMessageDialog(String message)
	{
		CommonActivator.openError(getTargetEditorPart().getEditorSite().getShell(), CommonMessages.VALIDATION_ERROR, CommonMessages.VALIDATION_ERROR + ". " + CommonMessages.NESTED_ERROR_MESSAGE + ":\n" + message);
	}
	
	/**
	 * standard information dialog
	 */
	public void openValidMessageDialog()
	{
		CommonActivator.openInformation(getTargetEditorPart().getEditorSite().getShell(), CommonMessages.ValidateMappingAction_information_title, CommonMessages.ValidateMappingAction_information_text); 
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// Only the message is cleared; valid keeps its previous value until validateLocally sets
		// it again.
		setErrorMessage(""); //$NON-NLS-1$
		
		IEditorPart editor = getTargetEditorPart();
		IEditorPart editorPage = null;	
		StringEditorInput editorInput = null;
		// A plain XSLTEditor is validated directly; a multi-page editor supplies its active page
		// and is cast to XSLTEditorMultiPage for that.
		if (editor instanceof XSLTEditor){
			editorPage = editor;
		}else if (editor instanceof MultiPageEditorPart){
			editorPage = ((XSLTEditorMultiPage)editor).getActiveEditorPage();
		}

		if (editorPage != null){
			editorInput = (StringEditorInput) editorPage.getEditorInput();
		}
		
		String mapping = null;
		// The design page is serialized from its Doc model; any other page is read as the text of
		// a StructuredTextEditor.
		if(editorPage instanceof XSLTEditor){
			IDocument document = ((XSLTEditor) editorPage).getDocumentProvider().getDocument(editorInput);
			Doc content = (Doc)document.getContent();
			StringWriter stringWriter = new StringWriter();
			XMLEventWriter writer = null;
			try {
				writer = XMLOutputFactory.newInstance().createXMLEventWriter(stringWriter);
				content.write(writer);
				writer.flush();

				mapping = stringWriter.toString();
			} catch (XMLStreamException e) {
				// On failure mapping stays null, which makes validateLocally fail and store an
				// error.
				XSLEasy.logException(e);
			} catch (FactoryConfigurationError e) {
				XSLEasy.logException(e);
			} finally {
				Utils.closeWriter(stringWriter);
				Utils.closeXMLEventWriter(writer);
			}
		}
		else if (editorPage != null){
			mapping = ((StructuredTextEditor) editorPage).getDocumentProvider().getDocument(editorInput).get();
		}
		
		boolean saxonEnabled = store.getBoolean("SaxonProcessor"); //$NON-NLS-1$

		// Only StringEditorInput inputs reach validation; a FileEditorInput passes the outer check
		// but is not validated.
		if (getTargetEditorPart().getEditorInput() instanceof FileEditorInput || getTargetEditorPart().getEditorInput() instanceof StringEditorInput) {
			if (getTargetEditorPart().getEditorInput() instanceof StringEditorInput) {
				validateLocally(mapping, editorInput, saxonEnabled ? XsltTransformerFactory.SAXON : XsltTransformerFactory.XALAN); 
			}
		}

		if(isValid()){
			openValidMessageDialog();
		}
		else{
			openErrorMessageDialog(getErrorMessage());
		}
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	private void validateLocally(String mapping, IEditorInput editorInput, XsltTransformerFactory fac) {
		StringWriter stringWriter = new StringWriter();
		XMLEventWriter writer = null;
		FileOutputStream fos = null;
		StringReader sreader = null;
		FileInputStream fis = null;

		try {
			sreader = new StringReader(mapping);
			// compiling the stylesheet is the validation
			fac.createTransformer(new StreamSource(sreader));

			setValid(true);
		} catch (TransformerConfigurationException e) {
			setValid(false);
			
			setErrorMessage(e.getMessage() + "\n" + CommonMessages.ValidateMappingAction_errormessage);
		} catch (Exception e) {
			setValid(false);
			
			setErrorMessage(e.getMessage());
		} finally {
			Utils.closeStream(fos);
			Utils.closeReader(sreader);
			Utils.closeWriter(stringWriter);
			Utils.closeStream(fis);
			Utils.closeXMLEventWriter(writer);
		}
	}
}
