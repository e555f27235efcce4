/*
 * Binds element text unchanged; an empty element binds an empty string, not SQL NULL, because only
 * a missing element gives null.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import java.sql.SQLException;

public class StringSetter extends Setter<String> {
    public StringSetter(int index, String elementName, int sqlType) {
        super(index, elementName, sqlType);
    }

    @Override
    protected String convert(String value) throws SQLException {
        return value;
    }

}
