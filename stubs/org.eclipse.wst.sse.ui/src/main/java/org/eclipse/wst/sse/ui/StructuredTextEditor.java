// Stand-in for the WST bundle org.eclipse.wst.sse.ui (WST is not on Maven Central): a plain
// text editor with the members the project calls.
package org.eclipse.wst.sse.ui;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.editors.text.TextEditor;

public class StructuredTextEditor extends TextEditor {

	/**
	 * @return the viewer of the editor's text
	 */
	public ITextViewer getTextViewer() {
		return getSourceViewer();
	}
}
