/*
 * Parses element text into java.sql.Timestamp with the format and timezone fixed at construction;
 * it also serves the SQL types SetterFactory does not map.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;

public class TimestampSetter extends Setter<Timestamp> {

    protected final String format;
    protected final String timezone;

    protected TimestampSetter(int index, String elementName, int sqlType, String format, String timezone) {
        super(index, elementName, sqlType);
        this.format = format;
        this.timezone = timezone;
    }

    protected Timestamp convert(String value) throws SQLException {
        try {
            String sdfformat = format;
            // This default pattern matches the one GetterFactory prints, so with the same format
            // and timezone settings, text read out with no format set can be written back
            // unchanged.
            if (sdfformat == null || sdfformat.trim().length() == 0) {
                sdfformat = "yyyy-MM-dd HH:mm:ss.SSS";
            }
            long millis = SetterFactory.timeInMillis(value, sdfformat, timezone);
            return new Timestamp(millis);
        } catch (ParseException e) {
            // Parse failures surface as SQLException with the ParseException as cause.
            SQLException ex = new SQLException("Cannot parse Date: " + value);
            ex.initCause(e);
            throw ex;
        }
    }
}
