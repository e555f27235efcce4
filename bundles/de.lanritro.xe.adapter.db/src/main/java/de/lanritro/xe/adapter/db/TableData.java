/*
 * Identifies a table or view by catalog, schema and name, and saves it to or loads it from a dom4j
 * element. A dotted qualified name is built once in the constructor. That name serves as display
 * text, as the table reference in generated SQL, and as the sole basis of equals, hashCode and
 * ordering.
 */
package de.lanritro.xe.adapter.db;

import static de.lanritro.xe.adapter.db.DBReaderAdapter.addText;
import static de.lanritro.xe.adapter.db.DBReaderAdapter.getText;

import org.dom4j.Element;

public class TableData implements Comparable<TableData> {
	
	public static final String CATALOG = "Catalog";
	public static final String SCHEMA = "Schema";
	public static final String NAME = "Name";
	
	private final String catalog;
	private final String name;
	private final String schema;
	
	private final String fullyqualifiedname;


	public TableData(final String name, final String schema, final String catalog) {
		this.name = name;
		this.schema = schema;
		this.catalog = catalog;
		
		boolean addPoint = false;
		StringBuilder sb = new StringBuilder();
		// Parts are joined with dots and null or empty parts are skipped. Example: a null catalog,
		// schema PUBLIC and name ORDERS give PUBLIC.ORDERS.
		addPoint = addPart(sb, addPoint, catalog);
		addPoint = addPart(sb, addPoint, schema);
		addPoint = addPart(sb, addPoint, name);

		this.fullyqualifiedname = sb.toString();
	}

	private static boolean addPart(StringBuilder sb, boolean addPoint, String part) {
		if(part != null && part.length() > 0) {
			if(addPoint) sb.append(".");
			sb.append(part);
			return true;
		}
		return addPoint;
	}

	public String getCatalog() {
		return catalog;
	}
	
	public String getName() {
		return name;
	}
	
	public String getSchema() {
		return schema;
	}

	@Override
	public String toString() {
		return fullyqualifiedname;
	}
	
	@Override
	public int hashCode() {
		return fullyqualifiedname.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TableData) {
			TableData other = (TableData) obj;
			return fullyqualifiedname.equals(other.fullyqualifiedname);
		}
		return false;
	}

	@Override
	public int compareTo(TableData other) {
		return fullyqualifiedname.compareTo(other.fullyqualifiedname);
	}

	public void saveTo(Element container) {
		addText(container, CATALOG, catalog);
		addText(container, SCHEMA, schema);
		addText(container, NAME, name);
	}
	
	/**
	 * Inverse of saveTo. Missing elements give null parts, which the qualified name skips.
	 */
	public static TableData makeFrom(Element container) {
		String catalog = getText(container, CATALOG);
		String schema = getText(container, SCHEMA);
		String name = getText(container, NAME);
		return new TableData(name, schema, catalog);
	}

	/**
	 * DBReaderAdapter appends this after from in the generated select, and its parts are not
	 * quoted.
	 */
	public String getFQN() {
		return this.fullyqualifiedname;
	}

}
