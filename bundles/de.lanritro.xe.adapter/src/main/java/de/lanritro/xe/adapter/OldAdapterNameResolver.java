package de.lanritro.xe.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The adapter class names have changed;
 * the serialized diagrams contain the old class names.
 * So the new names are resolved automatically/dynamical by this class
 */
public class OldAdapterNameResolver 
{
	// old to new name
	private static Map<String, String> old2new = new HashMap<String, String>();
	
	private static final String ADAPTER_CSV = "de.lanritro.xe.adapter.csv.CSVAdapter"; //$NON-NLS-1$
	
	static
	{
		old2new.put("de.lanritro.integration.adapter.csv", ADAPTER_CSV); //$NON-NLS-1$
		// Both legacy names map to the same class. Lookup is case-sensitive, unlike the CSV check
		// in AdapterFactoryEclipse.makeAdapter.
		old2new.put("de.lanritro.xe.adapters.csv.CSVAdapter", ADAPTER_CSV); //$NON-NLS-1$
	}
	
	
	/**
	 * Names without an entry, including null, are returned unchanged.
	 */
	public static String resolve (String oldname)
	{
		String newname = old2new.get(oldname);
		if(newname != null) return newname;
		return oldname;
	}
}
