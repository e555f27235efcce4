/*
 * Reads a DATE value from a query result or a stored-procedure output parameter and formats it
 * through GetterFactory.millisToString with the format and timezone fixed at construction. A null
 * date returns null, so Getter writes the isNull marker instead of text.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DateGetter extends Getter {

    private final String format;
    private final String timezone;

    public DateGetter(int column, String name, int sqlType, String format, String timezone) {
        super(column, name, sqlType);
        this.format = format;
        this.timezone = timezone;
    }

    protected String readValue(ResultSet source) throws SQLException {
        Date date = source.getDate(index);
        if (date == null)
            return null;
        long millis = date.getTime();
        // With no format set, the default pattern includes a time of day, so even a DATE value
        // prints hours down to milliseconds.
        return GetterFactory.millisToString(millis, format, timezone);
    }

    protected String readValue(CallableStatement source) throws SQLException {
        Date date = source.getDate(index);
        if (date == null)
            return null;
        long millis = date.getTime();
        return GetterFactory.millisToString(millis, format, timezone);
    }
}
