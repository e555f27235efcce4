/*
 * Fixes the pipeline label, the pipeline icon and the type XSLPipelineCreateWizard, so each run
 * opens a fresh pipeline creation wizard.
 */
package de.lanritro.xe.actions;

import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.wizards.createWizard.XSLPipelineCreateWizard;

public class NewPipelineWizardAction extends NewFileAction {

	public NewPipelineWizardAction() {
		super(CommonMessages.ApplicationActionBarAdvisor_pipeline,
				new XSLPipelineCreateWizard(),
				CommonIcon.PIPELINE_ICON.getImageDescriptor());
	}
}
