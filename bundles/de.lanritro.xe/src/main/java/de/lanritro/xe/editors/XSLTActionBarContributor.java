/*
 * Adds transformation and validation entries to the base XSLT editor's action bar. The toolbar
 * gains a transform item that wraps a TransformMappingAction for the current page. The menu
 * registered under the id org.eclipse.ui.run receives four entries in order: run, XML validation,
 * XSLT validation and an entry that opens the XSL processor preference page. Each action is a new
 * instance, and its label comes from CommonMessages.
 */
package de.lanritro.xe.editors;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.actions.TransformContributionItem;
import de.lanritro.xe.actions.TransformMappingAction;
import de.lanritro.xe.actions.ValidateMappingAction;
import de.lanritro.xe.actions.ValidateXmlAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class XSLTActionBarContributor extends
		de.lanritro.xslteditor.core.editors.XSLTActionBarContributor {

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		// The toolbar item gets its own TransformMappingAction, separate from the one added to the
		// run menu, and takes the workbench page from getPage.
		TransformContributionItem tci = new TransformContributionItem(getPage(),
				new TransformMappingAction());
		toolBarManager.add(tci);
	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);
		// Calling super first lets the base contributor fill the menu bar; the cast requires the
		// item found under this id to be a SubMenuManager.
		SubMenuManager menu = (SubMenuManager) menuManager.find("org.eclipse.ui.run");
		// run action
		{
			TransformMappingAction transformMappingAction = new TransformMappingAction();
			transformMappingAction.setText(CommonMessages.TransformContributionItem_runItem_text);

			menu.add(transformMappingAction);
		}

		// XML validation action
		{
			ValidateXmlAction xmlValidation = new ValidateXmlAction();
			xmlValidation.setText(CommonMessages.TransformContributionItem_validateXMLItem_text);

			menu.add(xmlValidation);
		}

		// XSLT validation
		{
			ValidateMappingAction validateMappingAction = new ValidateMappingAction();
			validateMappingAction.setText(CommonMessages.TransformContributionItem_validateXSLTItem_text);

			menu.add(validateMappingAction);
		}

		{
			// Opens the XSL processor preference page
			Action runConfigAction = new Action()
			{
				@Override
				public void run()
				{
					// Opens the workbench preference dialog on the XSL processor page, parented to
					// the active workbench shell; the two nulls pass no list of displayed page ids
					// and no data to the page.
					PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(XSLEasy.getActiveWorkbenchShell(),
							"de.lanritro.xe.preferences.xslProcessorPreferencePage", null, null);
					prefDialog.open();
				}
			};

			// The trailing ellipsis follows the usual convention for a menu entry that opens a
			// dialog.
			runConfigAction.setText(CommonMessages.TransformContributionItem_runConfigItem_text + "...");

			menu.add(runConfigAction);
		}
	}
}
