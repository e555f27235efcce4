/*
 * Outcomes reported by ConnectionInfo.testConnection: one success and three kinds of failure.
 */
package de.lanritro.xe.adapter.db;

public enum ConnectionResult {
	OK,
	DRIVER_NOT_FOUND,
	DRIVER_INVALID,
	DATABASE_NOT_FOUND
}
