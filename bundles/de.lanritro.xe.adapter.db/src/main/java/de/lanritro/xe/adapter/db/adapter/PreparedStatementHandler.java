/*
 * Executes one parameterised statement once per row of every rowset, reusing a single prepared
 * statement. Before each execution the row's values are bound through the sorted in-column
 * setters. Afterwards, DbTools converts every result set and update count that the execution
 * produced into elements. The return value adds up result-set rows and update counts from all
 * executions, and uses the entry's format and timezone when they are given.
 */
package de.lanritro.xe.adapter.db.adapter;

import de.lanritro.xe.adapter.db.adapter.setter.Setter;
import de.lanritro.xe.adapter.db.msg.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

public class PreparedStatementHandler implements Handler {

	public long handle(Connection connection, Element entry, String tag, List<Element> results, String format, String timezone, Integer limit)
			throws SQLException {

		Element sqlElement = entry.element("sql");

		if (sqlElement == null) {
			throw new SQLException(
					Messages.PreparedStatementHandler_Element_for_SQL_statement_not_exist_tag + tag);
		}

		String sql = sqlElement.getText();
		String _format = entry.attributeValue("format", format);
		String _timezone = entry.attributeValue("timezone", timezone);

		List<Element> columns = entry.element("columns").elements();
		List<Setter<?>> setter = DbTools.createColumnMappingsForSetter(columns, _format, _timezone);
		DbTools.checkColumnMappingsForSetter(setter);
		Collections.sort(setter);

		PreparedStatement statement = null;
		try {
			long totalCount = 0;
			statement = connection.prepareStatement(sql);

			for (Element rowset : entry.elements("rowset")) {
				for (Element row : rowset.elements()) {

					DbTools.setParameters(statement, setter, row);

					// This is applied before each execution, so each result set is capped at limit
					// rows.
					if (limit != null)
						statement.setMaxRows(limit);

					boolean resultType = statement.execute();

					totalCount = totalCount + DbTools.handleMultiReturn(tag, results, statement, resultType, _format, _timezone);
				}
			}

			return totalCount;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}
}
