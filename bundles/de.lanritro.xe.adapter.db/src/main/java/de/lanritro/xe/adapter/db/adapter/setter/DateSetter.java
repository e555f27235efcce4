/*
 * Parses element text into a java.sql.Date with the format and timezone fixed at construction, for
 * binding DATE parameters.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;

public class DateSetter extends Setter<Date> {

    protected final String format;
    protected final String timezone;

    protected DateSetter(int index, String elementName, int sqlType, String format, String timezone) {
        super(index, elementName, sqlType);
        this.format = format;
        this.timezone = timezone;
    }

    protected Date convert(String value) throws SQLException {
        try {
            String sdfformat = format;
            // A null or blank format falls back to a year-month-day pattern; trailing text after
            // the date, such as a time part, is ignored by the parser.
            if (sdfformat == null || sdfformat.trim().length() == 0) {
                sdfformat = "yyyy-MM-dd";
            }
            long millis = SetterFactory.timeInMillis(value, sdfformat, timezone);
            return new Date(millis);
        } catch (ParseException e) {
            // The ParseException is kept as the cause, so callers handle only SQLException.
            SQLException ex = new SQLException("Cannot parse Date: " + value);
            ex.initCause(e);
            throw ex;
        }
    }
}
