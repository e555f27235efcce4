/*
 * convert always returns null, so Setter.set binds SQL NULL for this parameter whatever the
 * element holds.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import java.sql.SQLException;

public class NullSetter extends Setter<Object>{
	public NullSetter(int index, String elementName, int sqlType) {
	    super(index, elementName, sqlType);
	}

	@Override
	protected Object convert(String value) throws SQLException {
		return null;
	}
}
