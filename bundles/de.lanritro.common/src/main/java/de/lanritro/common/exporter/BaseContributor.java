package de.lanritro.common.exporter;

/**
 * Contributes files to the export of one mode (e.g. "xsl-easy", "xsl-easy+SAXON"). Subclasses
 * are registered at the extension point {@link Export#EXTENSION_POINT_ID} and need a public
 * constructor without arguments.
 */
public class BaseContributor {

	private final String name;
	private final Contribution[] contributions;

	public BaseContributor(String name, Contribution[] contributions) {
		this.name = name;
		this.contributions = contributions;
	}

	/**
	 * @return the export mode this contributor belongs to
	 */
	public String getName() {
		return name;
	}

	public Contribution[] getContributions() {
		return contributions;
	}
}
