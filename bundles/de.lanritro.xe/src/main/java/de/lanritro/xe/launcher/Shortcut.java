package de.lanritro.xe.launcher;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xslteditor.core.XPathMarker;
import de.lanritro.xslteditor.core.editors.StringEditorInput;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.FileEditorInput;

public class Shortcut implements ILaunchShortcut {
	
	/** indicates whether the "launch configuration chooser dialog" was cancelled */ 
	private boolean chooseConfigurationDialogCancelled;
	
	
	public void launch(ISelection selection, String mode) {
		if(!(selection instanceof IStructuredSelection)) {
			return;
		}
		
		Object[] elements = ((IStructuredSelection)selection).toArray();
		if(elements.length > 0 && elements[0] instanceof IFile) {
			launch((IFile)elements[0], mode);
		}
	}
	
	
	public void launch(IEditorPart editor, String mode) {
		// The XSLT editor holds its file in a StringEditorInput.
		IEditorInput input = editor.getEditorInput();
		IFile file = input instanceof StringEditorInput ? ((StringEditorInput) input).getLocalFile() : ((FileEditorInput) input).getFile();
		launch(file, mode);
	}
	
	
	public void launch(IFile file, String mode) {
	
		if(fileHasErrors(file)) {
			MessageDialog dialog = new MessageDialog(CommonActivator.getActiveWorkbenchShell(), CommonMessages.Shortcut_ErrorDialogTitle, null, CommonMessages.Shortcut_ErrorDialogMessage + file.getName() + ".", MessageDialog.QUESTION, new String[] {CommonMessages.Shortcut_Proceed, CommonMessages.Shortcut_Cancel}, 1); 			 //$NON-NLS-1$
			if(dialog.open() == 1) { // index of "Cancel"
				return;
			}
		}
		
		ILaunchConfiguration config = findLaunchConfiguration(file); 
		if((config == null) && (!chooseConfigurationDialogCancelled)) {
			createConfiguration(file);		
		} else if(config != null) {		
			if(canLaunchTransformation(config)) {
				DebugUITools.launch(config, mode);
			} else {
				openLaunchConfigDialog(config);
			}
		}
	}
	
	
	private boolean fileHasErrors(IFile file) {
		try {
			IMarker[] markers = XPathMarker.findAll(file);
			for(IMarker marker : markers) {
				if(marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_ERROR) {
					return true;
				}
			}
		} catch (CoreException e) {
			XSLEasy.logException(e);
		}
		return false;		 
	}
	

	/**
	 * Checks whether the given launch configuration has valid attribute - settings.
	 * @param config	The launch configuration to check.
	 * @return {@code true} if the given launch configuration has valid settings.
	 */
	private boolean canLaunchTransformation(ILaunchConfiguration config) {
		try {
			String xmlPath = config.getAttribute("XMLInputPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String xsltPath = config.getAttribute("XSLTStylesheetPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if(xmlPath.trim().length() > 0 && xsltPath.trim().length() > 0) {
				return true;
			}
		} catch (CoreException e) {
			XSLEasy.logException(e);
		}
		
		return false;
	}

	
	/**
	 * Opens the launch configuration dialog for the given launch configuration.
	 * @param config	The launch configuration to open the launch config dialog for.
	 */
	private void openLaunchConfigDialog(ILaunchConfiguration config) {
		ILaunchGroup[] groups = DebugUITools.getLaunchGroups();			
		for(ILaunchGroup group : groups) {
			if(group.getMode().equals(ILaunchManager.RUN_MODE) && group.getCategory() == null) {
				DebugUITools.openLaunchConfigurationDialogOnGroup(CommonActivator.getActiveWorkbenchShell().getShell(), new StructuredSelection(config), group.getIdentifier());
			}
		}
	}
	

	/**
	 * Finds a launch configuration that matches the given XSL stylesheet
	 * Uses a dialog to let user choose if more than one configuration are found.
	 * @param file	The XSL stylesheet to find the launch configuration for.
	 * @return The found launch configuration or null if none matches or if choosing dialog was cancelled.
	 * @see "chooseConfigurationDialogCancelled"
	 */
	private ILaunchConfiguration findLaunchConfiguration(IFile file) {
		chooseConfigurationDialogCancelled = false;
		String xsltStylesheetRelativePath = file.getFullPath().toOSString().substring(1);				
		List<ILaunchConfiguration> candidateConfigs  = new ArrayList<ILaunchConfiguration>();
		try {
			for(ILaunchConfiguration config : Helper.getLaunchManager().getLaunchConfigurations(Helper.getTransformationConfigType())) {
				if(config.getAttribute("XSLTStylesheetPath", "").equals(xsltStylesheetRelativePath)) { //$NON-NLS-1$ //$NON-NLS-2$
					candidateConfigs.add(config);
				}
			}
		} catch (CoreException e) {
			XSLEasy.logException(e);
		}
		int candidateCount = candidateConfigs.size();
		if(candidateCount < 1) {
			return null;
		} else if(candidateCount == 1) {
			return candidateConfigs.get(0);
		} else {
			ILaunchConfiguration config = chooseConfiguration(candidateConfigs);
			if(config != null) {
				return config;
			}
		}
		chooseConfigurationDialogCancelled = true;
		return null;		
	}
	
	
	/**
	 * Lets user choose among the given launch configurations.
	 * @param configList 	A list of launch configurations to choose among.
	 * @return The chosen launch configuration.
	 */
	private ILaunchConfiguration chooseConfiguration(List<ILaunchConfiguration> configList) {
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(CommonActivator.getActiveWorkbenchShell().getShell(), labelProvider);
		dialog.setElements(configList.toArray());
		dialog.setTitle(CommonMessages.Shortcut_ConfigurationDialogTitle);
		dialog.setMessage(CommonMessages.Shortcut_ConfigurationDialogMessage);
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		labelProvider.dispose();
		if(result == Window.OK ) {
			return (ILaunchConfiguration)dialog.getFirstResult();
		}

		return null;
	}
	
	
	/**
	 * Creates a launch configuration for the given XSL stylesheet.
	 * @param file		The XSL stylesheet to create the launch configuration for.
	 */
	private void createConfiguration(IFile file) {
		ILaunchConfiguration config = null;
		try {
			ILaunchConfigurationWorkingCopy wc = Helper.getTransformationConfigType().newInstance(null, Helper.getLaunchManager().generateUniqueLaunchConfigurationNameFrom(file.getName()));
			wc.setAttribute("XSLTStylesheetPath", file.getFullPath().toOSString().substring(1)); //$NON-NLS-1$
			wc.setAttribute("XMLInputPath", Helper.getXMLInputPath(file)); //$NON-NLS-1$
			config = wc.doSave();
		} catch (Exception e) {
			XSLEasy.logException(e);
			// No configuration to open the dialog on.
			return;
		}
		openLaunchConfigDialog(config);
	}
	
}
