/*
 * Adds the pattern ".*" to the resource navigator's pattern filter, so resources whose names match
 * it are filtered out of the tree. It also replaces the default action group with an ActionGroup
 * built for this view.
 */
package de.lanritro.xe.views;

import de.lanritro.xe.actions.ActionGroup;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.navigator.ResourceNavigator;
import org.eclipse.ui.views.navigator.ResourcePatternFilter;

public class Navigator extends ResourceNavigator
{
	public static final String ID = "de.lanritro.xe.views.navigator";
	/**
	 * Gibt ausgewählte Ressourcen wieder
	 */
	public IResource[] getSelectedResources()
	{
		final TreeSelection treeSelection = (TreeSelection)getTreeViewer().getSelection();

		List<?> resourcesList = treeSelection.toList();

		// The returned array is typed IResource[], so every selected element must be an IResource
		// or toArray throws ArrayStoreException.
		return resourcesList.toArray(new IResource[resourcesList.size()]);
	}
	
	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		
		ResourcePatternFilter filter = getPatternFilter();
		// The stored patterns may already hold ".*" from an earlier view.
		if (Arrays.asList(filter.getPatterns()).contains(".*")) return;
		String[] sourcePatterns = new String[filter.getPatterns().length + 1];
		
		for(int i = 0; i < filter.getPatterns().length; i++) sourcePatterns[i] = filter.getPatterns()[i];
			
		// For example, {"*.class"} becomes {"*.class", ".*"}.
		sourcePatterns[sourcePatterns.length-1] = ".*";		
		
		filter.setPatterns(sourcePatterns);
		
		// The extended list is also saved as the filter preference, and the refresh then applies
		// it to the tree that is already shown.
		this.setFiltersPreference(sourcePatterns);
		
		this.getTreeViewer().refresh();
	}
	
	@Override
	protected void makeActions()
	{
		super.makeActions();
		
		ActionGroup actionGroup = new ActionGroup(this);

		// super.makeActions() runs first, then its action group is replaced by this one.
		setActionGroup(actionGroup);
	}
}
