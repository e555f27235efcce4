/*
 * Base for the per-column readers: each instance holds a 1-based column or parameter position, the
 * output element name and the SQL type. Its get method reads one value through the subclass's
 * readValue and appends it to a dom4j row element; instances sort by position.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

public abstract class Getter implements Comparable<Getter> {
    protected final int index;
    protected final String name;
    protected final int sqlType;

    public Getter(int index, String name, int sqlType) {
        this.index = index;
        this.name = name;
        this.sqlType = sqlType;
    }

    public int getIndex() {
        return index;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getName() {
        return name;
    }

    /**
     * Orders by position ascending, so a sorted list follows column order; a null argument sorts
     * after this one.
     */
    public int compareTo(Getter other) {
        if (other == null)
            return -1;
        return index - other.index;
    }

    public void get(ResultSet rs, Element row) throws SQLException {
        String value = readValue(rs);
        createOutput(row, value);
    }

    public void get(CallableStatement cs, Element row) throws SQLException {
        String value = readValue(cs);
        createOutput(row, value);
    }

    private void createOutput(Element row, String value) {
        // Every call adds exactly one child, so a null value is not dropped but appears as an
        // empty element with isNull="true".
        if (value != null) {
            row.addElement(name).addText(value);
        } else {
            row.addElement(name).addAttribute("isNull", "true");
        }
    }

    protected abstract String readValue(ResultSet source) throws SQLException;

    protected abstract String readValue(CallableStatement source) throws SQLException;
}
