/*
 * Parses element text into java.sql.Time with the format and timezone fixed at construction, for
 * binding TIME parameters.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import java.sql.SQLException;
import java.sql.Time;
import java.text.ParseException;

public class TimeSetter extends Setter<Time> {

    protected final String format;
    protected final String timezone;

    protected TimeSetter(int index, String elementName, int sqlType, String format, String timezone) {
        super(index, elementName, sqlType);
        this.format = format;
        this.timezone = timezone;
    }

    /**
     * Converts a String to a Time.
     * @param value a time in the configured format, by default HH:mm:ss.SSS
     * @throws SQLException 
     */
    protected Time convert(String value) throws SQLException {
        try {
            String sdfformat = format;
            if (sdfformat == null || sdfformat.trim().length() == 0) {
                sdfformat = "HH:mm:ss.SSS";
            }
	        // The date fields absent from the pattern default to the epoch day, so "00:00:01.500"
	        // with timezone UTC gives 1500 milliseconds.
	        long millis = SetterFactory.timeInMillis(value, sdfformat, timezone);
	        return new Time(millis);
        } catch (ParseException e) {
            SQLException ex = new SQLException("Cannot parse Date: " + value);
            // The ParseException is kept as the cause of the SQLException thrown to Setter.set.
            ex.initCause(e);
            throw ex;
        }
    }
}
