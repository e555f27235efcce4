package de.lanritro.common.exporter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A contribution whose content is a resource of a class loader.
 */
public class ClasspathContribution implements Contribution {

	private final String fileName;
	private final ClassLoader loader;
	private final String resourcePath;

	/**
	 * @param fileName the name of the file in the export
	 * @param loader the loader holding the resource
	 * @param resourcePath the path of the resource; a leading "/" is ignored
	 */
	public ClasspathContribution(String fileName, ClassLoader loader, String resourcePath) {
		this.fileName = fileName;
		this.loader = loader;
		// ClassLoader paths are always absolute and must not start with "/".
		this.resourcePath = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public InputStream openStream() throws IOException {
		InputStream is = loader.getResourceAsStream(resourcePath);
		if (is == null) {
			throw new FileNotFoundException(resourcePath);
		}
		return is;
	}

	@Override
	public String toString() {
		return fileName;
	}
}
