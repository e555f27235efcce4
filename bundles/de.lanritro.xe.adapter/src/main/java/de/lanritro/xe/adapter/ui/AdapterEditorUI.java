/*
 * The contract for the form an AdapterEditor hosts. It is initialized from an XML element, drawn
 * into a composite, checked, and saved back as an element.
 */
package de.lanritro.xe.adapter.ui;

import org.dom4j.Element;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;

public interface AdapterEditorUI {

	Element save();

	void init(Element element, AdapterEditor editor) throws CoreException;

	void createUI(Composite composite);

	boolean isValid();
	
	boolean isCorrect();

}
