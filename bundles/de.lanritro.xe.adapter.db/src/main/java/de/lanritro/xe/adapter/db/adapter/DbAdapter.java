/*
 * Exposes one static logger, created when this class is first loaded.
 */
package de.lanritro.xe.adapter.db.adapter;

public class DbAdapter {

	public static final DbLogger logger = new DbLogger();
	
}
