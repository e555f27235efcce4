package de.lanritro.xe.adapter.db;

/**
 * Outcome of a connection test: the result code and, when the test failed, its cause.
 */
public class ConnectionResultHolder {

	private final ConnectionResult result;
	private final Exception exception;

	public ConnectionResultHolder(ConnectionResult result) {
		this(result, null);
	}

	public ConnectionResultHolder(ConnectionResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public ConnectionResult getResult() {
		return result;
	}

	/**
	 * The cause of a failed test, or null.
	 */
	public Exception getException() {
		return exception;
	}
}
