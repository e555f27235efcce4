/*
 * Collects the text of every sql element of the entry into one plain statement batch and executes
 * it once. Each command yields one result element, and the return value sums their non-negative
 * update counts. No columns, format or timezone are used.
 */
package de.lanritro.xe.adapter.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.dom4j.Element;

public class StatementBatchHandler implements Handler {

	public long handle(Connection connection, Element entry, String tag, List<Element> results, String format, String timezone, Integer limit)
			throws SQLException {

		long totalCount = 0;
		Statement statement = null;
		try {
			statement = connection.createStatement();

			for (Element sqlElement : entry.elements("sql")) {
				String sql = sqlElement.getText();
				statement.addBatch(sql);
			}

			if (limit != null) {
				statement.setMaxRows(limit);
			}

			totalCount = DbTools.executeBatch(statement, tag, results);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		return totalCount;
	}

}
