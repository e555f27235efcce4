/*
 * Returns the column text from getString unchanged; this class also serves BOOLEAN and every type
 * the factory does not map. Null stays null.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StringGetter extends Getter {


    public StringGetter(int column, String name, int sqlType) {
        super(column, name, sqlType);
    }

    protected String readValue(ResultSet source) throws SQLException {
        return source.getString(index);
    }

    protected String readValue(CallableStatement source) throws SQLException {
        return source.getString(index);
    }
}
