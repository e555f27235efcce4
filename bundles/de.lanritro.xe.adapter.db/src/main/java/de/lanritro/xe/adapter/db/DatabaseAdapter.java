/*
 * Adapter contract for database sources: exposes the connection settings and the list of known
 * tables.
 */
package de.lanritro.xe.adapter.db;

import de.lanritro.xe.adapter.Adapter;

import java.util.List;

public interface DatabaseAdapter extends Adapter {

	public static final String CONNECTION = "Connection";

	public ConnectionInfo getConnectionInfo();
	
	public List<TableData> getAvailableTables();
}
