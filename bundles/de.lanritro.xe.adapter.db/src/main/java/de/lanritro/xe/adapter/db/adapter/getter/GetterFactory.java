/*
 * Builds one Getter per result column from JDBC metadata, choosing the subclass by SQL type, and
 * holds the shared text formatting for date, time and timestamp values. The caller passes format
 * and timezone once; each temporal Getter keeps them and calls millisToString for every value it
 * reads.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import de.lanritro.xe.adapter.db.adapter.DbAdapter;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GetterFactory {
    /**
     * Columns are numbered from 1 as in JDBC, and the list keeps that order. The label, not the
     * base column name, becomes the element name, so SQL aliases show up in the XML.
     */
    public static List<Getter> createGetter(ResultSetMetaData metaData, String format, String timezone) throws SQLException {
        int count = metaData.getColumnCount();
        List<Getter> result = new ArrayList<Getter>(count);
        for (int column = 1; column <= count; column++) {
            String name = metaData.getColumnLabel(column);
            int sqlType = metaData.getColumnType(column);
            result.add(createGetterFromType(column, name, sqlType, format, timezone));
        }
        return result;
    }

    public static Getter createGetterFromType(int column, String name, int sqlType, String format, String timezone) {
        switch (sqlType) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.REAL:
            case Types.TINYINT:
            case Types.NUMERIC:
            case Types.BIT:
            case Types.FLOAT:
                return new NumberGetter(column, name, sqlType);

            case Types.BINARY:
            case Types.BLOB:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return new BinaryGetter(column, name, sqlType);

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
            // BOOLEAN is read as the driver's string form, not as a number.
            case Types.BOOLEAN:
                return new StringGetter(column, name, sqlType);

            case Types.DATE:
                return new DateGetter(column, name, sqlType, format, timezone);
            case Types.TIME:
                return new TimeGetter(column, name, sqlType, format, timezone);
            case Types.TIMESTAMP:
                return new TimestampGetter(column, name, sqlType, format, timezone);

            // Any other type, such as ARRAY or OTHER, is logged and still read with getString, so
            // the column is never skipped.
            default:
                DbAdapter.logger.warn("Reading unsupported type." +
                        " column: " + name +
                        " type: " + sqlType);
                return new StringGetter(column, name, sqlType);
        }
    }

    /**
     * A null or blank format falls back to a full timestamp pattern with milliseconds, and a null
     * or blank timezone keeps the JVM default zone. A new SimpleDateFormat per call means no
     * formatter instance is shared between calls.
     */
    static String millisToString(long millis, String format, String timezone) {
        if (format == null || format.trim().length() == 0) {
            format = "yyyy-MM-dd HH:mm:ss.SSS";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        if (timezone != null && timezone.trim().length() != 0) {
            TimeZone tz = TimeZone.getTimeZone(timezone);
            sdf.setTimeZone(tz);
        }
        return sdf.format(new Date(millis));
    }
}
