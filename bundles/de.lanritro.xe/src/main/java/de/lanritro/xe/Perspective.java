package de.lanritro.xe;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory
{
  private static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView";
  private static final String LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView";
  private static final String BOTTOM = "bottom";
  
  /**
   * Builds the default layout: the navigator on the left, a bottom folder for problems and
   * properties, and the editor area taking the rest.
   */
  public void createInitialLayout(IPageLayout layout)
  {
    String editorArea = layout.getEditorArea();

    // 1. add the navigator view to the left of the editor part of the window.
    layout.addView("de.lanritro.xe.views.navigator", IPageLayout.LEFT, 0.2f, editorArea);
    
    // 2. create a new folder on the bottom for property view, problems and console views
    IFolderLayout folder = layout.createFolder(BOTTOM, IPageLayout.BOTTOM, 0.75f, editorArea);
    
    // add Problem and property view
    folder.addView(IPageLayout.ID_PROBLEM_VIEW);
    folder.addView(IPageLayout.ID_PROP_SHEET);

    // add placeholders for console and log view
    folder.addPlaceholder(CONSOLE_VIEW_ID);
    folder.addPlaceholder(LOG_VIEW_ID);
  } 
}
