/*
 * Hands the name xsl-easy and the single jar adapter-core.jar to the classpath-based contributor
 * base.
 */
package de.lanritro.xe.adapter.impl;

import de.lanritro.common.exporter.ContributorFromClasspath;

public class AdapterExportContributor  extends ContributorFromClasspath {
	public AdapterExportContributor() {
		super("xsl-easy", new String[] { "adapter-core.jar" });
	}
}
