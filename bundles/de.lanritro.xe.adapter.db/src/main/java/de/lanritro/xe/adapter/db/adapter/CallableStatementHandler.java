/*
 * Executes a stored-procedure call once per row of every rowset, reusing one prepared call. In
 * columns are bound from each row, and out columns are registered before the first execution.
 * After each execution, every result set and update count is turned into elements through DbTools.
 * When out columns exist, each execution also appends one extra element that holds their values.
 * The return value sums result-set rows and update counts only.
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

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Ausführung von Prozeduren mit { call ...}
 *
 */
public class CallableStatementHandler implements Handler {

	public long handle(Connection connection, Element entry, String tag, List<Element> results, String format, String timezone, Integer limit)
			throws SQLException {

		Element sqlElement = entry.element("sql");

		if (sqlElement == null) {
			throw new SQLException(
					Messages.CallableStatementHandler_Element_for_SQL_statement_not_exist_tag + tag);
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

			// Registration happens once, before any row is bound, so the getters can read the
			// values after each call.
			for (Getter g : getter) {
				statement.registerOutParameter(g.getIndex(), g.getSqlType());
			}

			Iterator<Element> rowsets = entry.elements("rowset").iterator();
			while (rowsets.hasNext()) {
				Iterator<Element> rows = rowsets.next().elements().iterator();
				while (rows.hasNext()) {

					DbTools.setParameters(statement, setter, rows.next());

					if (limit != null)
						statement.setMaxRows(limit);

					boolean resultType = statement.execute();

					// The out element for a row comes after that row's result elements and adds
					// nothing to the total: a call that returns one result set of 2 rows adds 2 to
					// the total and three elements to the results.
					totalCount = totalCount + DbTools.handleMultiReturn(tag, results, statement, resultType, _format, _timezone);

					if (!getter.isEmpty()) {

						Element outrow = DocumentHelper.createElement(tag);
						outrow.addAttribute("outparameters", "true");

						for (Getter g : getter) {
							g.get(statement, outrow);
						}

						results.add(outrow);
					}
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
