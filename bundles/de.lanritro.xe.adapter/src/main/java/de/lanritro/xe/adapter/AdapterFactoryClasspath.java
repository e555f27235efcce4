/*
 * Builds adapters by loading the class named in a configuration element through reflection, with
 * no extension registry, and then passes that element to the new adapter's configure method. The
 * cast helpers turn a generic Adapter into its input or output role. They either throw
 * ClassCastException or return null.
 */
package de.lanritro.xe.adapter;

import de.lanritro.common.lang.CommonMessages;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Constructs a Adapter via the classpath
 *
 */
public class AdapterFactoryClasspath 
{
	/**
	 * constructs an adpater using the passed XML document
	 */
	public Adapter makeAdapter(Document config) 
	throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		if(config == null) throw new NullPointerException (CommonMessages.AdapterFactoryClasspath_adapter_cannot_be_null);
		return makeAdapter (config.getRootElement());
	}
	
	/**
	 * constructs an adpater using the passed XML Element
	 */
	public Adapter makeAdapter(Element e) 
	throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		if(e == null) throw new NullPointerException (CommonMessages.AdapterFactoryClasspath_adapter_cannot_be_null);
		
		// The class attribute takes priority, and code is read only when class is absent. Old
		// names are then mapped through OldAdapterNameResolver.
		String className = e.attributeValue("class");
		if(className == null) {
			className = e.attributeValue("code");
		}
		
		className = OldAdapterNameResolver.resolve(className);
		
			Class<?> clazz = Class.forName(className);
			// asSubclass throws ClassCastException if the loaded class does not implement Adapter,
			// and newInstance needs an accessible no-argument constructor.
			Class<? extends Adapter> c = clazz.asSubclass(Adapter.class);
			Adapter adapter = c.newInstance();
			
			adapter.configure(e);
			
			return adapter;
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
