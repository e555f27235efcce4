/*
 * Reads a TIMESTAMP value from a query result or an output parameter and formats it through
 * GetterFactory.millisToString with the format and timezone given at construction; null returns
 * null.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class TimestampGetter extends Getter {

    private final String format;
    private final String timezone;

    public TimestampGetter(int column, String name, int sqlType, String format, String timezone) {
        super(column, name, sqlType);
        this.format = format;
        this.timezone = timezone;
    }

    protected String readValue(ResultSet source) throws SQLException {
        Timestamp timestamp = source.getTimestamp(index);
        if (timestamp == null)
            return null;
        // getTime keeps the millisecond part, and the default pattern prints down to milliseconds,
        // so any finer precision is dropped.
        long millis = timestamp.getTime();
        return GetterFactory.millisToString(millis, format, timezone);
    }

    protected String readValue(CallableStatement source) throws SQLException {
        Timestamp timestamp = source.getTimestamp(index);
        if (timestamp == null)
            return null;
        long millis = timestamp.getTime();
        return GetterFactory.millisToString(millis, format, timezone);
    }
}
