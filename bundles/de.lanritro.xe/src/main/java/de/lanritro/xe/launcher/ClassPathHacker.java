package de.lanritro.xe.launcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Makes the classes of a jar loadable for the JAXP factory lookup of the running JVM. Since Java 9
 * the system class loader cannot be extended, so the jar gets a loader of its own, which becomes
 * the context class loader of the current thread; TransformerFactory.newInstance uses that one.
 * A jar that is already on the class path is loaded from there, because the loader asks its
 * parent first.
 */
public class ClassPathHacker {

	public static void addFile(File file) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		Thread thread = Thread.currentThread();
		thread.setContextClassLoader(new URLClassLoader(new URL[] { file.toURI().toURL() }, thread.getContextClassLoader()));
	}
}
