package de.lanritro.xslteditor.core.ui.lineviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * The trees of a mapping's source and target documents, side by side.
 */
public class LineViewer
{
	public final SearchableTreeViewer sourceViewer;
	public final SearchableTreeViewer targetViewer;

	public LineViewer(Composite parent)
	{
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		sourceViewer = new SearchableTreeViewer(sash);
		targetViewer = new SearchableTreeViewer(sash);
	}

	/**
	 * Shows the structures of both documents again, after they were read anew.
	 */
	public void showStructure()
	{
		sourceViewer.showStructure();
		targetViewer.showStructure();
	}
}
