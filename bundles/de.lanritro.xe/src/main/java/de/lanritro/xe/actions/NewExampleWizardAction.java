package de.lanritro.xe.actions;

import de.lanritro.xe.XSLEasy;

import org.eclipse.ui.actions.NewExampleAction;

/**
 * This action opens the wizard to create a new example.
 *
 */
public class NewExampleWizardAction extends NewExampleAction {
  public NewExampleWizardAction() {
    // The window is taken once at construction and is null if the plugin has not started.
    super(XSLEasy.getActiveWorkbenchWindow());
  }
}
