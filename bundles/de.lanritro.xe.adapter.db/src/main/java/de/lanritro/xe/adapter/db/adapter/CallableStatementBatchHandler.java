/*
 * Runs one stored-procedure call as JDBC batches: the sql text is prepared once, each row of every
 * rowset is bound through the sorted in-column setters and queued, and each rowset is then
 * executed as its own batch. The entry's format and timezone attributes override the caller's
 * values. Out columns are still parsed and checked, so a bad out mapping fails before the call is
 * prepared. Each batched command adds one result element through DbTools, and the returned total
 * sums update counts over all rowsets.
 */
package de.lanritro.xe.adapter.db.adapter;

import de.lanritro.xe.adapter.db.adapter.getter.Getter;
import de.lanritro.xe.adapter.db.adapter.setter.Setter;
import de.lanritro.xe.adapter.db.msg.Messages;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class CallableStatementBatchHandler implements Handler {

	public long handle(Connection connection, Element entry, String tag, List<Element> results, String format, String timezone, Integer limit)
			throws SQLException {

		Element sqlElement = entry.element("sql");

		if (sqlElement == null) {
			throw new SQLException(
					Messages.CallableStatementBatchHandler_Element_for_SQL_statement_not_exist_tag + tag);
		}

		String sql = sqlElement.getText();
		String _format = entry.attributeValue("format", format);
		String _timezone = entry.attributeValue("timezone", timezone);

		List<Element> columns = entry.element("columns").elements();
		List<Setter<?>> setter = DbTools.createColumnMappingsForSetter(columns, _format, _timezone);
		DbTools.checkColumnMappingsForSetter(setter);
		Collections.sort(setter);

		List<Getter> getter = DbTools.createColumnMappingsForGetter(columns, _format, _timezone);
		DbTools.checkColumnMappingsForGetter(getter);
		Collections.sort(getter);

		CallableStatement statement = null;
		try {
			long totalCount = 0;
			statement = connection.prepareCall(sql);

			// A batch returns update counts only, so out parameters could never be read back; an
			// entry with out columns is refused before any row is added.
			if (!getter.isEmpty()) {
				throw new SQLException(Messages.CallableStatementBatchHandler_out_parameters_in_batch_tag + tag);
			}

			// Example: two rowsets of 2 and 3 rows give two batch executions and five result
			// elements; an entry with no rowset returns 0.
			Iterator<Element> rowsets = entry.elements("rowset").iterator();
			while (rowsets.hasNext()) {
				Iterator<Element> rows = rowsets.next().elements().iterator();
				while (rows.hasNext()) {
					DbTools.setParameters(statement, setter, rows.next());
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
