/*
 * Parses element text with Boolean.valueOf: only "true", in any case, gives true; any other text
 * gives false, never null.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import java.sql.SQLException;

public class BooleanSetter extends Setter<Boolean> {
    public BooleanSetter(int index, String elementName, int sqlType) {
        super(index, elementName, sqlType);
    }

    @Override
    protected Boolean convert(String value) throws SQLException {
    	return Boolean.valueOf(value);
    }

}
