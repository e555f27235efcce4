package de.lanritro.xe.adapter.db.event;

import java.util.ArrayList;

/**
 * Keeps the registered connection test listeners and notifies them of test results.
 */
public class ConnectionTestEventSupport {

	// listeners
	ArrayList<ConnectionTestEventListener> listeners = new ArrayList<ConnectionTestEventListener>();;

	public synchronized void registerConnectionTestListener(ConnectionTestEventListener p_Listener){
		// A listener that is already present is not added again, so it is notified once per event.
		if (!listeners.contains(p_Listener)){
			listeners.add(p_Listener);
		}
	}

	public synchronized void unregisterConnectionTestListener(ConnectionTestEventListener p_Listener){
		listeners.remove(p_Listener);
	}

	/**
	 * passes the event to all registered listeners
	 * @param p_Event 
	 */
	public void fireConnectionTestEvent(ConnectionTestEvent p_Event) {

		// Listeners are called in registration order, on the thread that fires the event.
		for (ConnectionTestEventListener listener : listeners) {
			listener.handleConnectionTestEvent(p_Event);
		}

	}

}
