package de.lanritro.common.exporter;

import de.lanritro.common.Toolbox;
import de.lanritro.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Collects the contributions registered for an export mode and writes them to files.
 */
public class Export {

	/**
	 * The extension point; each "contributor" element names a {@link BaseContributor} subclass
	 * in its "class" attribute.
	 */
	public static final String EXTENSION_POINT_ID = "de.lanritro.common.exporter";

	private static final String ATT_CLASS = "class";

	/**
	 * @return the contributions of all registered contributors whose name is the mode, in the
	 *         order of the registry
	 */
	public static List<Contribution> collectContributions(String mode) throws CoreException {
		List<Contribution> result = new ArrayList<Contribution>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (IConfigurationElement element : elements) {
			BaseContributor contributor = (BaseContributor) element.createExecutableExtension(ATT_CLASS);
			if (mode.equals(contributor.getName())) {
				result.addAll(Arrays.asList(contributor.getContributions()));
			}
		}
		return result;
	}

	/**
	 * Writes every contribution into the folder under its file name; existing files are
	 * overwritten.
	 */
	public static void writeToFileSystem(File folder, Collection<? extends Contribution> contributions) throws IOException {
		folder.mkdirs();
		for (Contribution c : contributions) {
			writeToFile(new File(folder, c.getFileName()), c);
		}
	}

	/**
	 * Writes the content of the contribution into the target file.
	 */
	public static void writeToFile(File target, Contribution c) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = c.openStream();
			os = new FileOutputStream(target);
			Toolbox.streamCopy(is, os);
		} finally {
			Utils.closeStream(is);
			Utils.closeStream(os);
		}
	}
}
