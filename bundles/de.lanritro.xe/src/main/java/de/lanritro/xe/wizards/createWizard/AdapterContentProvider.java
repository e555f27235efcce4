package de.lanritro.xe.wizards.createWizard;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the adapter tree: the AdapterInfo objects of the input list, shown flat.
 */
public class AdapterContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((List<?>) inputElement).toArray();
	}

	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
