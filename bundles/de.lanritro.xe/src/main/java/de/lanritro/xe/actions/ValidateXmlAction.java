/*
 * Checks that the XSLT content of the target editor is well-formed XML by parsing it with dom4j's
 * SAXReader, and reports the result in a dialog. run() parses only when the target editor is an
 * XSLTEditor or an XSLTEditorMultiPage. runInXSLTEditor takes the text by serializing the design
 * page's Doc model or from the text page. It then sets valid according to whether parsing produced
 * a document. The fields valid and errorMessage carry the result from runInXSLTEditor to run() and
 * to callers through the getters.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.document.IDocument;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xslteditor.core.editors.XSLTEditor;
import de.lanritro.xslteditor.core.editors.XSLTEditorMultiPage;
import de.lanritro.xslteditor.core.model.xslt.Doc;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * action class for validation of XML files
 *
 */
public class ValidateXmlAction extends Action
{
	/**
	 * Design editor found by the last runInXSLTEditor, or null when the text page was used.
	 */
	private XSLTEditor xsltEditor;
	private boolean valid = false;
	private String errorMessage = ""; //$NON-NLS-1$

	public static final String ID = "de.lanritro.xe.actions.validateXml";	 //$NON-NLS-1$
	public static final String NAME = CommonMessages.ValidateXmlAction_name; 
	
	/**
	 * Optional editor set through setTargetEditorPart; when it is null, the active editor is used.
	 */
	private IEditorPart targetEditor;
	
	public ValidateXmlAction()
	{
		setId(ID);
		setText(NAME);
		setImageDescriptor(CommonIcon.XML_VALIDATE.getImageDescriptor());
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * @param targetEditor
	 */
	public void setTargetEditorPart(IEditorPart targetEditor)
	{
		this.targetEditor = targetEditor;
	}

	protected IEditorPart getTargetEditorPart()
	{
		return targetEditor == null ? XSLEasy.getActiveWorkbenchWindow().getActivePage().getActiveEditor() : targetEditor;
	}

	public boolean isValid()
	{
		return valid;
	}
	

	public void openErrorMessageDialog(String message)
	{
		CommonActivator.openError(getTargetEditorPart().getEditorSite().getShell(), CommonMessages.VALIDATION_ERROR, CommonMessages.VALIDATION_ERROR + ". " + CommonMessages.NESTED_MESSAGE + ":\n" + message);
	}
	
	public void openValidMessageDialog()
	{
		CommonActivator.openInformation(getTargetEditorPart().getEditorSite().getShell(), CommonMessages.ValidateXmlAction_information_title, CommonMessages.ValidateXmlAction_information_message); 
	}
	
	@Override
	public void run()
	{
		setErrorMessage(""); //$NON-NLS-1$
		
		IEditorPart editor = getTargetEditorPart();
		
		// For any other editor nothing is parsed, and the dialog reflects valid as an earlier run
		// left it.
		if (editor instanceof XSLTEditor || editor instanceof XSLTEditorMultiPage)
			runInXSLTEditor();

		if(isValid()){
			openValidMessageDialog();
		}
		else{
			openErrorMessageDialog(getErrorMessage());
		}
	}
	
	private void runInXSLTEditor()
	{
		setErrorMessage(""); //$NON-NLS-1$
		IEditorPart editor = getTargetEditorPart();
		StructuredTextEditor sourceEditor = null;
		xsltEditor = null;
		
		// In a multi-page editor, the active page is either the design editor or is cast to
		// StructuredTextEditor.
		if (editor instanceof XSLTEditor){
			xsltEditor = (XSLTEditor) editor;
		}else if (editor instanceof XSLTEditorMultiPage){
			IEditorPart activeEditor = ((XSLTEditorMultiPage)editor).getActiveEditorPage();
			if(activeEditor instanceof XSLTEditor){
				xsltEditor = (XSLTEditor)activeEditor;
			}else{
				sourceEditor = (StructuredTextEditor)activeEditor;
			}
			
		}

		
		String mapping = null;
		StringReader sreader = null;
		StringWriter stringWriter = new StringWriter();
		Document doc = null;
		XMLEventWriter writer = null;

		try {
			IEditorInput editorInput = null;
			// If neither editor was found, mapping stays null and creating the StringReader
			// throws, so the content counts as invalid.
			if(xsltEditor != null){
				editorInput = xsltEditor.getEditorInput();
				IDocument document = xsltEditor.getDocumentProvider().getDocument(editorInput);
				Doc content = (Doc)document.getContent();
				writer = XMLOutputFactory.newInstance().createXMLEventWriter(stringWriter);
				content.write(writer);
				writer.flush();
				
				mapping = stringWriter.toString();
			}else if (sourceEditor != null){
				editorInput = sourceEditor.getEditorInput();
				mapping = sourceEditor.getDocumentProvider().getDocument(editorInput).get(); 
				
			}

			
			SAXReader reader = new SAXReader();
			// well-formedness check only, external entities are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			sreader = new StringReader(mapping);
			doc = reader.read(sreader);
		} catch (Exception e) {
			setErrorMessage(e.getMessage());
		} finally {
			Utils.closeWriter(stringWriter);
			Utils.closeReader(sreader);
			Utils.closeXMLEventWriter(writer);
			// Set in finally so that every path, exceptions included, decides valid by whether
			// parsing produced a document.
			setValid(doc != null);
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
}
