/*
 * Decodes Base64 element text back to bytes for binary columns, the reverse of the encoding used
 * when reading them.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import com.Ostermiller.util.Base64;

import java.sql.SQLException;

public class BytesSetter extends Setter<byte[]> {
    public BytesSetter(int index, String elementName, int sqlType) {
        super(index, elementName, sqlType);
    }

    @Override
    protected byte[] convert(String value) throws SQLException {
        return Base64.decodeToBytes(value);
    }

}
