/*
 * Creates five editor actions once, keyed by string IDs, and hands them to the workbench.
 * contributeToMenu adds three of them to a Pipeline menu, and contributeToToolBar adds one to the
 * tool bar. getAction and getActions give out the same instances, so one action object backs both
 * its menu and tool bar entries.
 */
package de.lanritro.xe.pipeline.editors;

import de.lanritro.xe.pipeline.actions.GenerateInputExampleAction;
import de.lanritro.xe.pipeline.actions.GenerateJarAction;
import de.lanritro.xe.pipeline.actions.GenerateOutputExampleAction;
import de.lanritro.xe.pipeline.actions.RemoveAllAction;
import de.lanritro.xe.pipeline.actions.RunXSLFlowAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.EditorActionBarContributor;

public class PipelineActionBarContributor extends EditorActionBarContributor {
   /**
    * Filled in the constructor and not changed by this class afterwards; getActions returns this
    * map itself rather than a copy.
    */
   private final Map<String, IAction> actions = new HashMap<String, IAction>();
   public static final String PIPELINE_MENU_ID = "de.lanritro.xe.pipelineMenu";
   public static final String PIPELINE_MENU_NAME = "Pipeline";

   
   /**
    * The generateInput and generateOutput actions are registered but not placed in any menu or
    * tool bar here, so they are reachable only through getAction or getActions.
    */
   public PipelineActionBarContributor(){
      actions.put("de.lanritro.xe.actions.RunXSLFlow", new RunXSLFlowAction());
      actions.put("de.lanritro.xe.actions.generateJar", new GenerateJarAction());
      actions.put("de.lanritro.xe.actions.removeAll", new RemoveAllAction());
      actions.put("de.lanritro.xe.actions.generateInput", new GenerateInputExampleAction());
      actions.put("de.lanritro.xe.actions.generateOutput", new GenerateOutputExampleAction());
   }
   
   /**
    * The Pipeline menu, after the main menu bar's additions, holds the actions that the editor
    * enables and disables.
    */
   @Override
   public void contributeToMenu(IMenuManager menuManager) {
      // The ID identifies this menu within the menu bar, and the name is its visible label.
      IMenuManager pipelineMenu = new MenuManager(PIPELINE_MENU_NAME, PIPELINE_MENU_ID);
      menuManager.insertAfter(IWorkbenchActionConstants.MB_ADDITIONS, pipelineMenu);
      pipelineMenu.add(getAction("de.lanritro.xe.actions.RunXSLFlow"));
      pipelineMenu.add(getAction("de.lanritro.xe.actions.removeAll"));
      pipelineMenu.add(getAction("de.lanritro.xe.actions.generateJar"));
   }

   /**
    * Only the RunXSLFlow action appears on the tool bar; it is the same object that the Pipeline
    * menu shows.
    */
   @Override
   public void contributeToToolBar(IToolBarManager toolBarManager) {
      toolBarManager.add(getAction("de.lanritro.xe.actions.RunXSLFlow"));
   }

   /**
    * Returns null for any ID not put in the constructor, so callers must use the exact keys,
    * including the case of RunXSLFlow.
    */
   public IAction getAction(String id){
      return actions.get(id);
   }
   
   public Map<String, IAction> getActions() {
      return actions;
   }
}
