/*
 * Contract for each execution strategy: run one entry on a connection, append result elements, and
 * return a count.
 */
package de.lanritro.xe.adapter.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.dom4j.Element;

public interface Handler {

	public long handle(Connection connection, Element entry, String tag, List<Element> results, String format, String timezone, Integer limit) throws SQLException;
}
