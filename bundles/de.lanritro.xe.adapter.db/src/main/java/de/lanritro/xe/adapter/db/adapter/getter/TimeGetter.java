/*
 * Reads a TIME value from a query result or an output parameter and formats it through
 * GetterFactory.millisToString with the format and timezone given at construction; a null value
 * returns null so Getter marks the element isNull.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;

public class TimeGetter extends Getter {

    private final String format;
    private final String timezone;

    public TimeGetter(int column, String name, int sqlType, String format, String timezone) {
        super(column, name, sqlType);
        this.format = format;
        this.timezone = timezone;
    }

    protected String readValue(ResultSet source) throws SQLException {
        Time time = source.getTime(index);
        if (time == null)
            return null;
        long millis = time.getTime();
        // With no format set, the default pattern also prints a year-month-day part in front of
        // the time.
        return GetterFactory.millisToString(millis, format, timezone);
    }

    protected String readValue(CallableStatement source) throws SQLException {
        Time time = source.getTime(index);
        if (time == null)
            return null;
        long millis = time.getTime();
        return GetterFactory.millisToString(millis, format, timezone);
    }
}
