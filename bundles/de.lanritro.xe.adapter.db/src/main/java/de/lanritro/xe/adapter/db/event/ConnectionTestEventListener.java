/*
 * Callback that ConnectionModule calls after each connection test, with that test's outcome.
 */
package de.lanritro.xe.adapter.db.event;

public interface ConnectionTestEventListener {
	void handleConnectionTestEvent(ConnectionTestEvent e);
}
