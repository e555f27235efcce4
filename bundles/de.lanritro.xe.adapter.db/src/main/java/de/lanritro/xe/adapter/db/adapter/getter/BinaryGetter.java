/*
 * Reads a binary column as bytes and returns them as Base64 text so they can sit in XML element
 * text; SQL NULL returns null, which Getter writes as an element marked isNull.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import com.Ostermiller.util.Base64;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BinaryGetter extends Getter {


    public BinaryGetter(int column, String name, int sqlType) {
        super(column, name, sqlType);
    }

    protected String readValue(ResultSet source) throws SQLException {
        byte[] bytes = source.getBytes(index);
        if (bytes == null)
            return null;
        else
            return Base64.encodeToString(bytes);
    }

    protected String readValue(CallableStatement source) throws SQLException {
        byte[] bytes = source.getBytes(index);
        if (bytes == null)
            return null;
        else
            return Base64.encodeToString(bytes);
    }
}
