/*
 * A launch delegate that runs an XSLT transformation in a separate Java VM. launch takes the JRE,
 * environment, VM arguments, VM-specific attributes and boot path from the configuration. It puts
 * the bundle install path on the classpath, adding Saxon's jar for processor 1, and starts
 * Launcher's main. createProgramArguments turns the configuration's attributes into the
 * -processor, -libsdir, -xml, -xslt and -param flags that Launcher parses, resolving each file
 * path with getFilePath.
 */
package de.lanritro.xe.launcher;

import de.lanritro.xe.XSLEasy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

public class LaunchConfiguration extends AbstractJavaLaunchConfigurationDelegate {

	/**
	 * The launch configuration type id, which Helper.getTransformationConfigType uses to look the
	 * type up.
	 */
	public static final String ID = "de.lanritro.xe.launcher.transformationConfigType";

	/**
	 * These are the attribute keys read from the configuration. The processor id is an int that
	 * defaults to 0, and 1 selects Saxon in Launcher.
	 */
	public static final String XML_INPUT_PATH = "XMLInputPath";
	public static final String XSLT_STYLESHEET_PATH = "XSLTStylesheetPath";
	public static final String XSLT_STYLESHEET_PARAMETERS = "XSLTStylesheetParameters";
	public static final String XSLT_PROCESSOR_ID = "XSLTProcessorID";

	@SuppressWarnings("unchecked")
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Prüfe vor Start ob JRE installiert wurde.
		IVMInstall vm = verifyVMInstall(configuration);
		// The runner is chosen for the launch mode, such as run or debug.
		IVMRunner runner = vm.getVMRunner(mode);
		String[] envp = DebugPlugin.getDefault().getLaunchManager().getEnvironment(configuration);

		String pgmArgs = getProgramArguments(configuration);
		String vmArgs = getVMArguments(configuration);
		ExecutionArguments execArgs = new ExecutionArguments(vmArgs, pgmArgs);
		// VM-specific attributes
		Map vmAttributesMap = getVMSpecificAttributesMap(configuration);

		// The bundle install path is on the classpath; for processor 1 Saxon's jar from the lib
		// folder is put there too, and Launcher loads it from -libsdir.
		String[] classpath = configuration.getAttribute(XSLT_PROCESSOR_ID, 0) == 1
				? new String[] { XSLEasy.xeBundleInstallPath, new File(XSLEasy.xeBundleLibPath, "saxon9.jar").getPath() }
				: new String[] { XSLEasy.xeBundleInstallPath };
		// The main class is named by a string because it runs in the new VM and is loaded from the
		// classpath above.
		VMRunnerConfiguration runConfig = new VMRunnerConfiguration("de.lanritro.xe.launcher.Launcher", classpath);
		List<?> args = createProgramArguments(configuration);
		runConfig.setProgramArguments(args.toArray(new String[args.size()]));

		runConfig.setEnvironment(envp);
		runConfig.setVMArguments(execArgs.getVMArgumentsArray());
		runConfig.setVMSpecificAttributesMap(vmAttributesMap);
		runConfig.setBootClassPath(getBootpath(configuration));
		
		// Stop-in-main is prepared from the configuration before the runner starts.
		prepareStopInMain(configuration);

		setDefaultSourceLocator(launch, configuration);
		runner.run(runConfig, launch, monitor);
	}

	private static ArrayList<String> createProgramArguments(ILaunchConfiguration configuration) throws CoreException {
		ArrayList<String> args = new ArrayList<String>();
		// add required command line arguments

		int processorID = configuration.getAttribute(XSLT_PROCESSOR_ID, 0);
		// Only processor 1 gets the processor and libs flags; with 0, Launcher keeps its defaults.
		// For example, processor 1 with the parameter a=1 gives: -processor 1 -libsdir libpath
		// -xml x -xslt s -param a=1.
		if (processorID == 1) {
			args.add("-processor");
			args.add(String.valueOf(configuration.getAttribute(XSLT_PROCESSOR_ID, 0)));
			args.add("-libsdir");
			args.add(XSLEasy.xeBundleLibPath);
		}
		args.add("-xml");
		// A missing path defaults to an empty string, which getFilePath returns unchanged because
		// the workspace root it resolves to is not a regular file.
		args.add(getFilePath(configuration.getAttribute(XML_INPUT_PATH, "")));
		args.add("-xslt");
		args.add(getFilePath(configuration.getAttribute(XSLT_STYLESHEET_PATH, "")));

		@SuppressWarnings("unchecked")
		Map<String, String> xsltParameters = configuration.getAttribute(XSLT_STYLESHEET_PARAMETERS, (Map) null);

		if (xsltParameters != null) {
			Set<Entry<String, String>> entries = xsltParameters.entrySet();
			for (Entry<String, String> entry : entries) {
				args.add("-param");
				args.add(entry.getKey() + "=" + entry.getValue());
			}
		}
		return args;
	}

	/**
	 * Check for absolute or relative file path
	 * 
	 * @param filePath
	 *            filepath
	 * @return the resolved path of a readable file, otherwise the given path
	 */
	private static String getFilePath(String filePath) {
		Path path = new Path(filePath);
		File file;
		// An absolute path is used as it is. A relative one is joined to the workspace root
		// location, so "proj/in.xml" becomes the root, the separator, then "proj/in.xml" in OS
		// form.
		if (path.isAbsolute()) {
			file = new File(path.toOSString());
		} else {

			file = new File(XSLEasy.getPluginWorkspace().getRoot().getLocation() + File.separator + path.toOSString());
		}
		// Only a readable regular file gets the resolved path; otherwise the original string is
		// passed on unchanged.
		if (file.isFile() && file.canRead()) {
			return file.getPath();
		}
		return filePath;
	}

}
