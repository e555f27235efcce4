package de.lanritro.xe.adapter.db.adapter;

import java.util.logging.Logger;

/**
 * Warnings of the database adapter. Plain Java, as it also runs in the exported pipeline jar.
 */
public class DbLogger {

	private final Logger logger = Logger.getLogger("de.lanritro.xe.adapter.db"); //$NON-NLS-1$

	public void warn(String message) {
		logger.warning(message);
	}
}
