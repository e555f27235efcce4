package de.lanritro.xe.adapter.csv;

import de.lanritro.common.exporter.ContributorFromClasspath;

/** Contributor that adds this adapter's jar to the export */
public class CsvExportContributor extends ContributorFromClasspath {

  public CsvExportContributor() {
    // The jar is looked up on the classpath by file name, so this must change if the jar is
    // renamed.
    super("xsl-easy", new String[] {"csvadapter.jar"});

  }
}
