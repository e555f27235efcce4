/*
 * Turns one column specification element into Setters that bind that element's text to statement
 * parameters. Attributes give the element name, SQL type, parameter positions and, optionally, a
 * format and timezone that override the caller's defaults. The positions are parsed from free
 * text, and one Setter is built per position with the class chosen by SQL type; timeInMillis is
 * the shared parser used by the date, time and timestamp setters.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import de.lanritro.xe.adapter.db.adapter.DbAdapter;
import de.lanritro.xe.adapter.db.adapter.DbTools;

import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.dom4j.Element;

public class SetterFactory {

    public static List<Setter<?>> createSetter(Element columnSpezification, String format, String timezone) throws SQLException {
        List<Setter<?>> result = new ArrayList<Setter<?>>();
        String elementName = columnSpezification.attributeValue("name");
        // When the attribute is absent, attributeValue returns the caller's value, so a per-column
        // setting overrides the global one.
        String _format = columnSpezification.attributeValue("format", format);
        String _timezone = columnSpezification.attributeValue("timezone", timezone);
        int sqlType = DbTools.typeFromString(columnSpezification.attributeValue("type"));
        // A missing index attribute becomes empty text, which yields no positions and so an empty
        // list.
        String indexString = columnSpezification.attributeValue("index", "");
        // Each position gets its own Setter for the same element, so one value can fill several
        // placeholders: index "2,5" binds the element to parameters 2 and 5.
        List<Integer> indices = extractIndices(indexString);
        for (Integer indexInt : indices) {
        	if (indexInt == null) 
        		continue;
        	int index = indexInt;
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
	                result.add(new BigDecimalSetter(index, elementName, sqlType));
	                break;
	
	            case Types.BINARY:
	            case Types.BLOB:
	            case Types.VARBINARY:
	            case Types.LONGVARBINARY:
	                result.add(new BytesSetter(index, elementName, sqlType));
	                break;
	
	            case Types.CHAR:
	            case Types.VARCHAR:
	            case Types.LONGVARCHAR:
	            case Types.CLOB:
	                result.add(new StringSetter(index, elementName, sqlType));
	                break;
	
	            // Unlike reading, where BOOLEAN goes through getString, writing parses the text as
	            // true or false.
	            case Types.BOOLEAN:
	                result.add(new BooleanSetter(index, elementName, sqlType));
	                break;
	            case Types.DATE:
	                result.add(new DateSetter(index, elementName, sqlType, _format, _timezone));
	                break;
	            case Types.TIME:
	                result.add(new TimeSetter(index, elementName, sqlType, _format, _timezone));
	                break;
	            case Types.TIMESTAMP:
	                result.add(new TimestampSetter(index, elementName, sqlType, _format, _timezone));
	                break;
	
	            // Unknown types get a TimestampSetter, so their text must parse with the timestamp
	            // pattern or binding throws SQLException.
	            default:
	                //Default: use Timestamp
	                result.add(new TimestampSetter(index, elementName, sqlType, _format, _timezone));
	                DbAdapter.logger.warn("Unsupported SQL: " + sqlType);
	        }
        }
        return result;
    }
    
    /**
     * extract the indices from a string like "1, 2 and 888" to {1,2,888}
     */
    private static List<Integer> extractIndices(String indexString) {
    	// Splitting on runs of non-digits leaves the digit groups; a leading separator gives an
    	// empty first piece, so " 3,4" splits into "", "3", "4" and yields [3, 4].
    	String[] indexStrings = indexString.split("\\D+"); //\\D is shorthand for [^0-9]
    	List<Integer> indices = new ArrayList<Integer>(indexStrings.length);
    	for (String index : indexStrings) {
			if (index.length() > 0) {
				// A digit group too long for an int makes Integer.valueOf throw
				// NumberFormatException.
				indices.add(Integer.valueOf(index));
			}
		}
    	return indices;
	}
    /**
	 * parses a text to a point in time
	 * @param value the text
	 * @param format a simple date format which can parse the text 
	 * @return time in Milliseconds
	 * @throws ParseException
	 */
	static long timeInMillis(String value, String format, String timezone) throws ParseException {
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    // A null or blank timezone keeps the JVM default zone, so the same text can map to
	    // different instants on differently configured hosts.
	    if (timezone != null && timezone.trim().length() != 0) {
	        TimeZone tz = TimeZone.getTimeZone(timezone);
	        sdf.setTimeZone(tz);
	    }
	    // DateFormat.parse reads from the start of the text and ignores anything after a match,
	    // throwing ParseException only when no leading part fits the pattern.
	    return sdf.parse(value).getTime();
	}
}
