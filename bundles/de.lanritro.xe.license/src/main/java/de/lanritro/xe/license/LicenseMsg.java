/*
 * Pairs each outcome constant with a text label returned by getLabel, not always equal to the
 * constant's name.
 */
package de.lanritro.xe.license;

public enum LicenseMsg {

	SUCCESS("SUCCES"),
	ALREADY_REQUESTED ("ALREADY_REQUESTED"),
	PARAMS_ERROR ("PARAMS_ERROR"),
	UNKNOWN3 ("UNKNOWN:3"),
	UNKNOWN ("UNKNOWN");

	private final String label;

	LicenseMsg (String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}
}
