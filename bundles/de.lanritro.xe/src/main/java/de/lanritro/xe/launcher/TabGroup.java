/*
 * Supplies the launch dialog's tabs in a fixed order: main settings, stylesheet parameters, Java
 * classpath, then the common tab, and hands that array to the base class through setTabs.
 */
package de.lanritro.xe.launcher;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;

public class TabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {new MainTab(), new ParametersTab(), new JavaClasspathTab(), new CommonTab()};
		setTabs(tabs);

	}

}
