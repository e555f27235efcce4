package de.lanritro.xslteditor.core.model;

/**
 * The kind of a document, as DocumentScanner finds it from its content.
 */
public enum DocType
{
	/** well-formed XML that is not a stylesheet */
	XML,
	/** an XSLT stylesheet */
	XSLT,
	/** not well-formed or not readable */
	UNKNOWN
}
