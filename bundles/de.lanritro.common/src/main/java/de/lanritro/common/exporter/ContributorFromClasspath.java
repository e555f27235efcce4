package de.lanritro.common.exporter;

/**
 * Contributes files found by their bare names through the class loader of the subclass, i.e.
 * in the root of its bundle.
 */
public class ContributorFromClasspath extends BaseContributor {

	private final String[] fileNames;

	public ContributorFromClasspath(String name, String[] fileNames) {
		super(name, new Contribution[0]);
		this.fileNames = fileNames;
	}

	@Override
	public Contribution[] getContributions() {
		ClassLoader loader = getClass().getClassLoader();
		Contribution[] result = new Contribution[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			result[i] = new ClasspathContribution(fileNames[i], loader, fileNames[i]);
		}
		return result;
	}
}
