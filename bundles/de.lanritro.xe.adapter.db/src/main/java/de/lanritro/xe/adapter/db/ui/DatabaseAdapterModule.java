/*
 * Base class that fixes a module's adapter type to a DatabaseAdapter subtype. Its constructor only
 * forwards its arguments to Module, so all setup happens there.
 */
package de.lanritro.xe.adapter.db.ui;

import de.lanritro.xe.adapter.db.DatabaseAdapter;
import de.lanritro.xe.adapter.ui.AdapterEditor;
import de.lanritro.xe.adapter.ui.Module;

import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/** 
 * A section that displays information about an adapter
 * 
 *
 */
public abstract class DatabaseAdapterModule<D extends DatabaseAdapter> extends Module<D>{

	public DatabaseAdapterModule(D p_DatabaseAdapter,
			FormToolkit p_Toolkit, ScrolledForm p_Form,
			AdapterEditor p_AdapterEditor, int p_ExpandableCompositeStyle) {
		super(p_DatabaseAdapter, p_Toolkit, p_Form, p_AdapterEditor, p_ExpandableCompositeStyle);
	}
	
	

	
}
