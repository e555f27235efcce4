package de.lanritro.xe.standalone;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;

/**
 * Creates the workbench window advisors and declares the shared workbench images.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor 
{           
	/**
	 * Must equal the perspective ID declared in the extension registry, or the first window cannot
	 * open its perspective.
	 */
	private final String PERSPECTIVE_ID = "de.lanritro.xe.standalone.perspective";
	private final String iconsPath     = "icons/full/obj16/";
	private final String project_Icon       = "prj_obj.png";
	private final String closedProject_Icon = "cprj_obj.png";
	private final String errorTask = "error_tsk.png";
	private final String warnTask = "warn_tsk.png";
	private final String infoTask = "info_tsk.png";
	private final String saveAsWizard = "/icons/full/wizban/saveas_wiz.png";
	
	
	/**
     * Creates a new workbench window advisor for the given configurer. 
     */
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
    {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

    
    /**
     * Return the ID (as given in the plugin.xml) of the Perspective to use initially.
     */
    public String getInitialWindowPerspectiveId() 
    {
		return PERSPECTIVE_ID;
	}
    
    /**
     * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
     */
    @Override
    public void initialize(IWorkbenchConfigurer configurer) 
    {
		super.initialize(configurer);
		// Registers the IDE adapters so views such as the navigator and properties can display
		// workspace resources.
		IDE.registerAdapters();
		// Window layout and open editors are saved on exit and restored on the next start.
		configurer.setSaveAndRestore(true);
		
		// Declare workbench images
		Bundle ide = Platform.getBundle("org.eclipse.ui.ide");
		// These images come from the IDE bundle and are declared here because this advisor
		// replaces the IDE's own one. The symbolic names must match the names IDE code looks up,
		// or those views show no icon.
		declareWorkbenchImage(configurer, ide, IDE.SharedImages.IMG_OBJ_PROJECT, iconsPath+project_Icon);
		declareWorkbenchImage(configurer, ide, IDE.SharedImages.IMG_OBJ_PROJECT_CLOSED, iconsPath+closedProject_Icon);
		declareWorkbenchImage(configurer, ide, "IMG_OBJS_ERROR_PATH", iconsPath+errorTask);
		declareWorkbenchImage(configurer, ide, "IMG_OBJS_WARNING_PATH", iconsPath+warnTask);
		declareWorkbenchImage(configurer, ide, "IMG_OBJS_INFO_PATH", iconsPath+infoTask);
		
		// Bundle.getEntry treats a leading "/" and a relative path alike, both relative to the
		// bundle root.
		declareWorkbenchImage(configurer, ide, "IMG_DLGBAN_SAVEAS_DLG", saveAsWizard);
		
	}
    
    /**
     * Declares a shared workbench image under the given symbolic name,
     * loaded from the given path inside the bundle.
     */
    private void declareWorkbenchImage(
    			IWorkbenchConfigurer configurer,
    			Bundle bundle,
            	String symbolicName, 
                String path) 
    {
		// The path is relative to the bundle root. getEntry returns null when the file is missing,
		// and that URL is passed on unchecked.
		URL url = bundle.getEntry(path);
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		// The true flag declares the image as shared, so it is registered in the workbench's
		// shared image set.
		configurer.declareImage(symbolicName, desc, true);
	}    	
}
