package de.lanritro.common.document;

/**
 * A document held by an editor; its content is the editor's model.
 */
public interface IDocument {

	/**
	 * @return the model of the document
	 */
	Object getContent();
}
