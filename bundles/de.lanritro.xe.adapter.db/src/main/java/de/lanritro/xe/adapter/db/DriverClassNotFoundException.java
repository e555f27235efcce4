/*
 * Subtype of DbAdapterException thrown by makeConnection when the driver class cannot be loaded.
 * It lets testConnection report DRIVER_NOT_FOUND separately from other failures.
 */
package de.lanritro.xe.adapter.db;

public class DriverClassNotFoundException extends DbAdapterException {

	private static final long serialVersionUID = -2797002736064616604L;

	public DriverClassNotFoundException() {
		super();
	}

	public DriverClassNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public DriverClassNotFoundException(String message) {
		super(message);
	}

	public DriverClassNotFoundException(Throwable cause) {
		super(cause);
	}

}
