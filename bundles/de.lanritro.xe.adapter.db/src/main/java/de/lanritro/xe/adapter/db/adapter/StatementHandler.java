package de.lanritro.xe.adapter.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.dom4j.Element;

/**
 * Führt SQL-Statements ohne vorbereitete Anweisungen aus, z.Bsp.
 * 	<sql>USE DATABASE</sql>
 *  <sql>CREATE SYNONYM</sql>
 *  usw.
 * Es werden in diesem Handler keine Spalten benötigt, da keine vorbereiteten Anweisungen ausgeführt werden.
 */
public class StatementHandler implements Handler {

	public long handle(Connection connection, Element entry, String tag, List<Element> results, String format, String timezone, Integer limit)
			throws SQLException {

		long totalCount = 0;
		String _format = entry.attributeValue("format", format);
		String _timezone = entry.attributeValue("timezone", timezone);
		Statement statement = null;
		try {
			statement = connection.createStatement();

			// The sql elements run in document order on one statement, and each execution's
			// results are fully read before the next starts.
			for (Element sqlElement : entry.elements("sql")) {
				String sql = sqlElement.getText();

				// Set before each execution so the limit applies to every statement.
				if (limit != null)
					statement.setMaxRows(limit);

				boolean resultType = statement.execute(sql);

				totalCount = totalCount + DbTools.handleMultiReturn(tag, results, statement, resultType, _format, _timezone);
			}
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		return totalCount;
	}
}
