/*
 * Describes one database column by schema, table, name, type and nullability, and saves it to or
 * loads it from a dom4j element. Identity, hashing and ordering all rest on a dotted full name
 * built once in the constructor. Sets of selected columns therefore keep columns sorted by schema,
 * then table, then column name.
 */
package de.lanritro.xe.adapter.db;

import static de.lanritro.xe.adapter.db.DBReaderAdapter.addText;
import static de.lanritro.xe.adapter.db.DBReaderAdapter.getText;

import org.dom4j.Element;

public class ColumnData implements Comparable<ColumnData> {
	
	public static final String SCHEMA = "Schema";
	public static final String COLUMNNAME = "ColumnName";
	public static final String TABLENAME = "TableName";
	public static final String DATATYPE = "DataType";
	public static final String NULLABLE = "Nullable";
	
	private final String name;
	private final String nullable;
	private final String schema;
	private final String tableName;
	private final String type;
	
	private final String fullname;
	
	public static final String YES = "yes"; //$NON-NLS-1$
	public static final String NO = "no"; //$NON-NLS-1$
	
	public ColumnData(String name, String schema, String tableName, String type, String nullable) {
		this.name = name;
		this.schema = schema;
		this.tableName = tableName;
		this.type = type;
		this.nullable = nullable;
		
		// The full name joins schema, table and column name with dots and skips null or empty
		// parts. Example: schema PUBLIC, table ORDERS and name ID give PUBLIC.ORDERS.ID, and a
		// null schema gives ORDERS.ID. The catalog is not part of it.
		boolean addPoint = false;
		StringBuilder sb = new StringBuilder();
		addPoint = addPart(sb, addPoint, schema);
		addPoint = addPart(sb, addPoint, tableName);
		addPoint = addPart(sb, addPoint, name);
		
		this.fullname = sb.toString();
	}
	
	public String getName() {
		return name;
	}
	
	public String getNullable() {
		return nullable;
	}
	
	/**
	 * The nullable field holds the JDBC NULLABLE code as text. "0" is columnNoNulls, so it maps to
	 * YES, and every other code maps to NO.
	 */
	public String getNotNull() {		
		return getNullable().equals("0") ? YES : NO;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public void saveTo(Element container) {
		addText(container, SCHEMA, schema);
		addText(container, COLUMNNAME, name);
		addText(container, TABLENAME, tableName);
		addText(container, DATATYPE, type);
		addText(container, NULLABLE, nullable);
	}
	
	/**
	 * Inverse of saveTo. An element missing from the container yields a null field, which the full
	 * name then skips.
	 */
	public static ColumnData makeFrom(Element container) {
		String schema = getText(container, SCHEMA);
		String name = getText(container, COLUMNNAME);
		String tableName = getText(container, TABLENAME);
		String type = getText(container, DATATYPE);
		String nullable = getText(container, NULLABLE);
		return new ColumnData(name, schema, tableName, type, nullable);
	}

	@Override
	public int hashCode() {
		return fullname.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ColumnData) {
			ColumnData other = (ColumnData)obj;
			return fullname.equals(other.fullname);
		}
		return false;
	}

	@Override
	public int compareTo(ColumnData other) {
		return fullname.compareTo(other.fullname);
	}
	
	/**
	 * Returns whether a dot is needed before the next part. Leading empty parts add no separator,
	 * and the flag stays false until something is written.
	 */
	private static boolean addPart(StringBuilder sb, boolean addPoint, String part) {
		if(part != null && part.length() > 0) {
			if(addPoint) sb.append(".");
			sb.append(part);
			return true;
		}
		return addPoint;
	}
}
