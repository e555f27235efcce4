/*
 * Wraps one configuration element of the adapter extension point. It reads the name, class,
 * description and editorclass attributes once and keeps the element so it can later create the
 * adapter and editor objects through the platform.
 */
package de.lanritro.xe.adapter;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.adapter.ui.AdapterEditorUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * 
 * Holds informations about a adapter (come from extension point de.lanritro.xe.adapter)
 * 
 *
 */
public final class AdapterInfo 
{
	private final IConfigurationElement config;
	private final String className, description, displayName, editorClassName;
	
	AdapterInfo(IConfigurationElement configuration) 
	{
		this.displayName = configuration.getAttribute("name");
		this.config = configuration;
		
		this.className = configuration.getAttribute("class");
		this.description = configuration.getAttribute("description");
		this.editorClassName = configuration.getAttribute("editorclass");
		
		// Name, class and editorclass are required, and construction fails with
		// NullPointerException when any is missing, which buildAdapterMap catches. Description may
		// stay null.
		if(this.displayName == null) throw new NullPointerException (CommonMessages.AdapterInfo_name_cannot_be_null);
		if(this.className == null) throw new NullPointerException (CommonMessages.AdapterInfo_class_cannot_be_null);
		if(this.editorClassName == null) throw new NullPointerException (CommonMessages.AdapterInfo_editor_cannot_be_null);
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEditorClassName() {
		return editorClassName;
	}
	
	public Adapter makeAdapterObject()
	throws CoreException
	{
		// createExecutableExtension instantiates the class named by the element's class attribute
		// using the contributing plugin's class loader.
		return (Adapter)this.config.createExecutableExtension(Adapter.CLASS);
	}
	
	public AdapterEditorUI makeAdapterEditorUIObject()
	throws CoreException
	{
		return (AdapterEditorUI)this.config.createExecutableExtension(Adapter.EDITORCLASS);
	}
	
	
}
