/*
 * Shared helpers for the handlers. They turn an entry's column descriptions into setters for in
 * values and getters for out values, reject duplicates, bind a row's values to a statement, and
 * convert batch counts, update counts and result sets into result elements under a caller-given
 * tag. The totals returned to the handlers come from executeBatch and handleMultiReturn, and
 * result sets add their row count. Type names in column attributes are resolved through a fixed
 * table of java.sql.Types constants.
 */
package de.lanritro.xe.adapter.db.adapter;

import de.lanritro.xe.adapter.db.adapter.getter.Getter;
import de.lanritro.xe.adapter.db.adapter.getter.GetterFactory;
import de.lanritro.xe.adapter.db.adapter.setter.Setter;
import de.lanritro.xe.adapter.db.adapter.setter.SetterFactory;
import de.lanritro.xe.adapter.db.msg.Messages;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DbTools {

	/**
	 * Read-only after class initialisation; keys are upper-case names, and typeFromString matches
	 * them without regard to case.
	 */
	private static final Map<String, Integer> typeMap;

	static {
		Map<String, Integer> tempMap = new HashMap<String, Integer>();
		tempMap.put("ARRAY", Types.ARRAY);
		tempMap.put("BIGINT", Types.BIGINT);
		tempMap.put("BINARY", Types.BINARY);
		tempMap.put("BIT", Types.BIT);
		tempMap.put("BLOB", Types.BLOB);
		tempMap.put("BOOLEAN", Types.BOOLEAN);
		tempMap.put("CHAR", Types.CHAR);
		tempMap.put("CLOB", Types.CLOB);
		tempMap.put("DATALINK", Types.DATALINK);
		tempMap.put("DATE", Types.DATE);
		tempMap.put("DECIMAL", Types.DECIMAL);
		tempMap.put("DISTINCT", Types.DISTINCT);
		tempMap.put("DOUBLE", Types.DOUBLE);
		tempMap.put("FLOAT", Types.FLOAT);
		tempMap.put("INTEGER", Types.INTEGER);
		tempMap.put("JAVA_OBJECT", Types.JAVA_OBJECT);
		tempMap.put("LONGVARBINARY", Types.LONGVARBINARY);
		tempMap.put("LONGVARCHAR", Types.LONGVARCHAR);
		tempMap.put("NULL", Types.NULL);
		tempMap.put("NUMERIC", Types.NUMERIC);
		tempMap.put("OTHER", Types.OTHER);
		tempMap.put("REAL", Types.REAL);
		tempMap.put("REF", Types.REF);
		tempMap.put("SMALLINT", Types.SMALLINT);
		tempMap.put("STRUCT", Types.STRUCT);
		tempMap.put("TIME", Types.TIME);
		tempMap.put("TIMESTAMP", Types.TIMESTAMP);
		tempMap.put("TINYINT", Types.TINYINT);
		tempMap.put("VARBINARY", Types.VARBINARY);
		tempMap.put("VARCHAR", Types.VARCHAR);

		typeMap = Collections.unmodifiableMap(tempMap);
	}

	public static void setParameters(PreparedStatement statement, List<Setter<?>> setter, Element row) throws SQLException {

		// Drops the previous row's bindings so that each execution sees only values set from the
		// current row.
		statement.clearParameters();

		for (Setter<?> s : setter) {
			s.set(statement, row);
		}
	}

	/**
	 * Adds one result element per batched command and returns the sum of their counts, e.g. counts
	 * {3, 5} give 8 and two elements. The negative codes for no info and failure add nothing.
	 */
	public static long executeBatch(Statement statement, String tag, List<Element> results) throws SQLException {
		long totalCount = 0;

		for (int i : statement.executeBatch()) {
			results.add(createAffectedEntry(tag, i));
			totalCount = totalCount + Math.max(i, 0);
		}

		return totalCount;
	}

	public static int typeFromString(String typeString) throws SQLException {

		// Case is ignored, so 'varchar' resolves to Types.VARCHAR; a name absent from the table
		// raises an SQLException that names it.
		Integer i = typeMap.get(typeString.toUpperCase());

		if (i == null)
			throw new SQLException(Messages.DbTools_unknown_sql_type + typeString);

		return i;
	}

	public static long handleMultiReturn(String tag, List<Element> results, Statement statement, boolean firstResultType,
			String format, String timezone) throws SQLException {

		long totalCount = 0;

		// The flag follows JDBC: true means the current result is a result set; otherwise the
		// update count decides, and -1 there means no results remain.
		boolean isResultSet = firstResultType;

		while (true) {
			if (isResultSet) {
				List<Element> rows = new LinkedList<Element>();
				ResultSet rs = statement.getResultSet();
				DbTools.resultSetToXml(tag, rows, rs, format, timezone);
				rs.close();

				// Result sets count the rows they return; for example, an update count of 2
				// followed by a 3-row result set gives 5 and four elements.
				totalCount = totalCount + rows.size();
				results.addAll(rows);
			} else {

				int count = statement.getUpdateCount();

				if (count == -1) {
					break;
				}

				totalCount = totalCount + count;

				results.add(createAffectedEntry(tag, count));
			}

			isResultSet = statement.getMoreResults();
		}

		return totalCount;
	}

	private static Element createAffectedEntry(String tag, int count) {
		Element row = DocumentHelper.createElement(tag);
		// The negative batch codes replace the numeric text with their own message instead of a
		// count.
		String text = count + Messages.DbTools_rows_affected;
		if (count == Statement.SUCCESS_NO_INFO) {
			text = Messages.DbTools_success_no_info;
		}
		if (count == Statement.EXECUTE_FAILED) {
			text = Messages.DbTools_execute_failed;
		}
		row.setText(text);
		return row;
	}

	public static void resultSetToXml(String tag, List<Element> results, ResultSet rs, String format, String timezone) throws SQLException {

		ResultSetMetaData metaData = rs.getMetaData();
		// Getters are built once from the metadata and reused for every row, and each row yields
		// one element.
		List<Getter> getter = GetterFactory.createGetter(metaData, format, timezone);

		while (rs.next()) {
			Element result = DocumentHelper.createElement(tag);
			for (Getter g : getter) {
				g.get(rs, result);
			}

			results.add(result);
		}
	}

	public static List<Setter<?>> createColumnMappingsForSetter(List<Element> columns, String format, String timezone)
			throws SQLException {

		List<Setter<?>> setter = new ArrayList<Setter<?>>();

		for (Element column : columns) {
			String mode = column.attributeValue("mode").toLowerCase();

			// This is a substring test on the lower-cased mode, so 'INOUT' yields both a setter
			// here and a getter in the next method, while 'out' yields only a getter.
			if (mode.contains("in")) {
				setter.addAll(SetterFactory.createSetter(column, format, timezone));
			}
		}

		return setter;
	}

	public static List<Getter> createColumnMappingsForGetter(List<Element> columns, String format, String timezone)
			throws SQLException {

		List<Getter> getter = new ArrayList<Getter>();

		for (Element column : columns) {
			String mode = column.attributeValue("mode").toLowerCase();

			if (mode.contains("out")) {
				String _format = column.attributeValue("format", format);
				String _timezone = column.attributeValue("timezone", timezone);

				// Out columns need type and index attributes; the type name goes through
				// typeFromString and the index through Integer.parseInt, which throws on
				// non-numeric text.
				int sqlType = typeFromString(column.attributeValue("type"));
				int index = Integer.parseInt(column.attributeValue("index"));
				String name = column.attributeValue("name");

				getter.add(GetterFactory.createGetterFromType(index, name, sqlType, _format, _timezone));
			}
		}

		return getter;
	}

	public static void checkColumnMappingsForGetter(List<Getter> getter) throws SQLException {
		Set<String> set = new HashSet<String>();

		for (Getter g : getter) {
			String name = g.getName();

			// Names must be unique; the first repeated name aborts with an SQLException that
			// carries it.
			if (set.contains(name)) {
				throw new SQLException(Messages.DbTools_duplicate_out_column_mapping + name);
			}

			set.add(name);
		}
	}

	public static void checkColumnMappingsForSetter(List<Setter<?>> setter) throws SQLException {
		Set<Integer> set = new HashSet<Integer>();

		for (Setter<?> s : setter) {
			Integer i = s.getIndex();
			// In mappings must have distinct parameter indexes; two in columns at index 2 fail
			// with a message ending in 2.
			if (set.contains(i)) {
				throw new SQLException(Messages.DbTools_duplicate_in_column_mapping + i);
			}

			set.add(i);
		}
	}
}
