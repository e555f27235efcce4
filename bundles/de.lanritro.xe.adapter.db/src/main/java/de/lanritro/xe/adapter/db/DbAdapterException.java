/*
 * Checked exception for database adapter failures. ConnectionInfo wraps SQL and
 * driver-instantiation errors in it, and DriverClassNotFoundException extends it.
 */
package de.lanritro.xe.adapter.db;

public class DbAdapterException extends Exception {

	private static final long serialVersionUID = 3331179715746317500L;

	public DbAdapterException() {
		super();
	}


	public DbAdapterException(String message, Throwable cause) {
		super(message, cause);
	}


	public DbAdapterException(String message) {
		super(message);
	}


	public DbAdapterException(Throwable cause) {
		super(cause);
	}

}
