/*
 * Passes the identifier xsl-easy and the single jar name adapter-db.jar to its classpath
 * contributor superclass.
 */
package de.lanritro.xe.adapter.db;

import de.lanritro.common.exporter.ContributorFromClasspath;

public class DatabaseExportContributor extends ContributorFromClasspath {
	
	@SuppressWarnings("restriction")
	public DatabaseExportContributor() {
		super("xsl-easy", new String[] { "adapter-db.jar" });
	}
}
