/*
 * Shows the node hierarchy of a model.xml.Document in a JFace tree, with a search field placed
 * above it in a zero-margin GridLayout container. The content provider walks each Node's children
 * and parent, and it registers showStructure as a listener on each Document that becomes the
 * input, removing it from the document that was replaced, so a document read anew redraws the
 * tree. The label provider shows node names and gives the shared search-hit background to nodes
 * whose name contains the search text, ignoring case. Each edit of the search text refreshes the
 * tree, which makes the label provider recompute every background.
 */
package de.lanritro.xslteditor.core.ui.lineviewer;

import de.lanritro.xslteditor.core.model.xml.Document;
import de.lanritro.xslteditor.core.model.xml.Document.Node;
import de.lanritro.xslteditor.core.ui.Colors;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A tree of the structure of a document (its input is a model.xml.Document), with a search box
 * above it: the nodes whose name contains the search text are highlighted.
 */
public class SearchableTreeViewer extends TreeViewer
{
	private final Text search;

	public SearchableTreeViewer(Composite parent)
	{
		// super must run first, so the container is built by a static method inside its argument;
		// the tree is created in that container, and the search field then joins it as a sibling.
		super(createContainer(parent), SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		search = new Text(getTree().getParent(), SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		// The search field is created after the tree and so would come second in the GridLayout;
		// moving it above the tree puts it in the first row.
		search.moveAbove(getTree());
		search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setContentProvider(new StructureContentProvider());
		setLabelProvider(new StructureLabelProvider());
		// Refresh re-evaluates getBackground for every node, so highlights follow the text; a
		// non-empty text also expands all branches so hits inside collapsed nodes become visible,
		// while clearing the text leaves the expansion as it is.
		search.addModifyListener(e -> {
			refresh();
			if (!search.getText().isEmpty())
			{
				expandAll();
			}
		});
	}

	private static Composite createContainer(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		return container;
	}

	/**
	 * Shows the root and its children again, after the input was read anew.
	 */
	void showStructure()
	{
		refresh();
		// Level 2 means the root and its direct children are expanded.
		expandToLevel(2);
	}

	/**
	 * The nodes of the input's structure; shows the structure again when a document is assigned.
	 */
	private class StructureContentProvider implements ITreeContentProvider
	{
		/**
		 * A single Runnable is kept so that addListener and removeListener receive the same
		 * object; a new lambda at each call would be a different object.
		 */
		private final Runnable refresher = () -> showStructure();

		public Object[] getElements(Object input)
		{
			Node root = ((Document) input).getRoot();
			// A document without a root gives an empty tree instead of a null element.
			return root == null ? new Object[0] : new Object[] { root };
		}

		public Object[] getChildren(Object parent)
		{
			return ((Node) parent).getChildren().toArray();
		}

		public Object getParent(Object element)
		{
			return ((Node) element).getParent();
		}

		public boolean hasChildren(Object element)
		{
			return !((Node) element).getChildren().isEmpty();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// The instanceof checks also skip null, which is oldInput on the first assignment and
			// newInput when the input is cleared.
			if (oldInput instanceof Document)
			{
				((Document) oldInput).removeListener(refresher);
			}
			if (newInput instanceof Document)
			{
				((Document) newInput).addListener(refresher);
			}
		}
	}

	private class StructureLabelProvider extends LabelProvider implements IColorProvider
	{
		@Override
		public String getText(Object element)
		{
			return ((Node) element).getName();
		}

		public Color getBackground(Object element)
		{
			// Both sides are lower-cased, so the search text "row" highlights a node named
			// "ROW_NAME"; an empty search text highlights nothing, and null keeps the tree's
			// default background.
			String text = search.getText().toLowerCase();
			return !text.isEmpty() && getText(element).toLowerCase().contains(text) ? Colors.getColor(Colors.SEARCH_HIT) : null;
		}

		public Color getForeground(Object element)
		{
			return null;
		}
	}
}
