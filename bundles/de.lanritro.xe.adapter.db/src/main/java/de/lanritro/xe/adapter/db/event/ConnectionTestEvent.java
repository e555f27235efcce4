/*
 * Carries the outcome of one connection test to listeners: true when it succeeded.
 */
package de.lanritro.xe.adapter.db.event;

public class ConnectionTestEvent {
	public boolean successful = false;
	public ConnectionTestEvent(boolean success) {
		successful = success;
	}
}
