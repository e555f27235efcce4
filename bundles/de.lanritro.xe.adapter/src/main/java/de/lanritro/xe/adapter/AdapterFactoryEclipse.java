/*
 * Creates adapters and their editor UIs from those contributed to the adapter extension point of
 * de.lanritro.xe.adapter. The constructor reads the registry once into adapterMap, keyed by class
 * name. Each later request takes a class name from a configuration element and finds its
 * AdapterInfo, which instantiates the object. The object is then configured or initialised with
 * that same element. saveAdapter goes the other way and writes an adapter's class name and
 * settings as an XML document.
 */
package de.lanritro.xe.adapter;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.adapter.ui.AdapterEditor;
import de.lanritro.xe.adapter.ui.AdapterEditorUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * Constructs instances of adapters. Knows all adapters that can be extended via the extension point de.lanritro.xe.adapter 
 */
public class AdapterFactoryEclipse 
{
	/**
	 * Only buildAdapterMap fills this map, and it runs only from the constructor, so this instance
	 * never sees adapters registered later.
	 */
	private final Map<String, AdapterInfo> adapterMap = new HashMap<String, AdapterInfo>();
	
	public AdapterFactoryEclipse() {
		buildAdapterMap();
	}
	
	public AdapterEditorUI makeAdapterEditorUI(Document adapterEditorUiConfig, AdapterEditor editor) throws CoreException
	{
		return makeAdapterEditorUI(adapterEditorUiConfig.getRootElement(), editor);
	}
	
	private AdapterEditorUI makeAdapterEditorUI(Element adapterEditorUiConfig, AdapterEditor editor) throws CoreException
	{
		if(adapterEditorUiConfig == null) throw new NullPointerException (CommonMessages.AdapterFactoryEclipse_adapter_editor_config_element_cannot_be_null);
		String className = adapterEditorUiConfig.attributeValue("class");
		if(className == null) {
			className = adapterEditorUiConfig.attributeValue("code");
		}
		
		className = OldAdapterNameResolver.resolve(className);
		
		// If no AdapterInfo is registered under the resolved class name, info is null and the next
		// line throws NullPointerException.
		AdapterInfo info = adapterMap.get(className);
		AdapterEditorUI adapterEditorUI = info.makeAdapterEditorUIObject();
		adapterEditorUI.init(adapterEditorUiConfig, editor);
		return adapterEditorUI;
	}       
	
	public Adapter makeAdapter(Document adapterConfig) 
	throws CoreException
	{
		return makeAdapter(adapterConfig.getRootElement());
	}
	
	public Adapter makeAdapter(Element adapterConfig) 
	throws CoreException
	{
		if(adapterConfig == null) throw new NullPointerException (CommonMessages.AdapterFactoryEclipse_adapter_configuration_element_cannot_be_null);
		String className = adapterConfig.attributeValue("class");
		if(className == null) {
			className = adapterConfig.attributeValue("code");
		}
		// Here only this one old CSV name is rewritten, compared without regard to case, instead
		// of going through OldAdapterNameResolver.
		if(className.equalsIgnoreCase("de.lanritro.xe.adapters.csv.CSVAdapter")) {
			className = "de.lanritro.xe.adapter.csv.CSVAdapter";
		}
		AdapterInfo info = adapterMap.get(className);
		Adapter adapter = info.makeAdapterObject();
		adapter.configure(adapterConfig);
		return adapter;
	}
	
	
	public void saveAdapter (OutputStream out, Adapter adapter) throws IOException {
		Document doc = DocumentFactory.getInstance().createDocument();
		Element root = doc.addElement("Adapter");
		// Stores the runtime class name, which makeAdapter later reads back from the class
		// attribute to find the adapter in adapterMap again.
		root.addAttribute(Adapter.CLASS, adapter.getClass().getName());
		adapter.saveConfiguration(root);
		
		XMLWriter writer = new XMLWriter(out);
		writer.write(doc);
	}
	
	public List<AdapterInfo> getAvailableAdapters()
	{ return new ArrayList<AdapterInfo>(this.adapterMap.values()); }
	
	private void buildAdapterMap() {
		IExtension exts[] = Platform.getExtensionRegistry().getExtensionPoint("de.lanritro.xe.adapter","adapter").getExtensions();
		
		this.adapterMap.clear();
		
		for(IExtension ext : exts)
		{
			for(IConfigurationElement conf : ext.getConfigurationElements())
			{
				// AdapterInfo throws NullPointerException when name, class or editorclass is
				// missing, and such an element is skipped silently. If two contributions share a
				// class name, the later one replaces the earlier.
				try {
					AdapterInfo info = new AdapterInfo(conf);
					this.adapterMap.put(info.getClassName(), info);
				} catch (NullPointerException npe) {}
			}
		}
	}
	
	public InputAdapter asInputOrCce (Adapter adapter) throws ClassCastException {
		return (InputAdapter)adapter;
	}
	
	public OutputAdapter asOutputOrCce (Adapter adapter) throws ClassCastException {
		return (OutputAdapter)adapter;
	}
	
	public InputAdapter asInputOrNull (Adapter adapter) {
		if(adapter instanceof InputAdapter) return (InputAdapter)adapter;
		return null;
	}
	
	public OutputAdapter asOutputOrNull (Adapter adapter) {
		if(adapter instanceof OutputAdapter) return (OutputAdapter)adapter;
		return null;
	}
}
