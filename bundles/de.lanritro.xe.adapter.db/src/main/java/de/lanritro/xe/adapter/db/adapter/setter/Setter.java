package de.lanritro.xe.adapter.db.adapter.setter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.dom4j.Element;

/**
 * Binds one element of an XML row to one 1-based statement parameter. Several setters may share an
 * element name.
 */
public abstract class Setter<T> implements Comparable<Setter<?>> {
    protected final int index;
    protected final String name;
    protected final int sqlType;

    /**
     * @param index The identifier of the Column of the db which should be accessed
     * @param elementName The name of the Element which contains the Column's content
     * @param sqlType The SQL Type of the value.
     */
    protected Setter(int index, String elementName, int sqlType) {
        this.index = index;
        this.name = elementName;
        this.sqlType = sqlType;
    }
    
    public int getIndex() {
        return index;
    }

    public int compareTo(Setter<?> other) {
        if (other == null)
            return -1;
        return index - other.index;
    }

    /**
     * Extracts the value from the Element in the Row and sets it at the given Statement. 
     */
    public void set(PreparedStatement statement, Element row) throws SQLException {
    	// Only the first child with this name is used.
    	Element col = row.element(name);
    	String value = null;
    	// A missing element binds NULL. A present but empty element passes "" to convert, so a
    	// string column gets an empty string and date types fail to parse.
    	if (col != null){
    		value = col.getText();
    	}
        if (value != null) {
            T obj = convert(value);
            // Subclasses return null to request setNull.
            if (obj != null) {
                statement.setObject(index, obj, sqlType);
                return;
            }
        }
        statement.setNull(index, sqlType);
    }

    /**
     * Converts text-input to a Java-Object of type T.
     * @param value the String which should be converted
     */
    protected abstract T convert(String value) throws SQLException;
}
