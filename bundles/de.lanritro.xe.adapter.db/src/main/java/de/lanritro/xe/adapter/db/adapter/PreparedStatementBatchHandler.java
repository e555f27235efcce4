/*
 * Runs one parameterised statement as JDBC batches: the sql text is prepared once, each row of a
 * rowset is bound through the sorted in-column setters and queued, and each rowset is executed as
 * a separate batch. The entry's format and timezone attributes override the caller's values. Every
 * batched command becomes one result element, and the return value sums the non-negative update
 * counts over all rowsets.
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

public class PreparedStatementBatchHandler implements Handler {

	public long handle(Connection connection, Element entry, String tag, List<Element> results, String format, String timezone, Integer limit)
			throws SQLException {
		
		Element sqlElement = entry.element("sql");

		if (sqlElement == null) {
			throw new SQLException(
					Messages.PreparedStatementBatchHandler_Element_for_SQL_statement_not_exist_tag + tag);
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

			// An entry without rowset elements executes nothing and returns 0.
			for (Element rowset : entry.elements("rowset")) {
				for (Element row : rowset.elements()) {
					DbTools.setParameters(statement, setter, row);
					statement.addBatch();
				}

				if (limit != null)
					statement.setMaxRows(limit);

				totalCount = totalCount + DbTools.executeBatch(statement, tag, results);
			}

			return totalCount;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}
}
