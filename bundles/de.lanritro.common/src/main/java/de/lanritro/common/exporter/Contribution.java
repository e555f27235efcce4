package de.lanritro.common.exporter;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file contributed to an export.
 */
public interface Contribution {

	/**
	 * @return the name of the file in the export, e.g. "saxon9.jar"
	 */
	String getFileName();

	/**
	 * @return a new stream on the content; the caller closes it
	 */
	InputStream openStream() throws IOException;
}
