package de.lanritro.xe.wizards.createWizard;

import de.lanritro.common.Utils;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard for creating an identity mapping.
 */
public class IdentityMappingCreateWizard extends XSLTCreateWizard {

	/**
	 * Constructor for IdentityMappingCreateWizard.
	 */
	public IdentityMappingCreateWizard() {
	}

	@Override
	public void addPages() {

		page = new XSLTCreateWizardPage(workbench, selection) {

			@Override
			public void createControl(Composite parent) {
				this.setTitle(CommonMessages.IdentityMappingCreateWizard_identity_mapping);
				setDescription(CommonMessages.IdentityMappingCreateWizard_create_identity_mapping);
				super.createControl(parent);
			}

			@Override
			protected InputStream getInitialContents() {
				InputStream templateIs = null;
				InputStream copyrightIs = null;
				String content = null;

				try {
					templateIs = this.getClass().getResourceAsStream("/data/templates/identityMapping.xsl");
					copyrightIs = this.getClass().getResourceAsStream(COPYRIGHT_PATH);
					content = Utils.readInputStream(templateIs, "UTF-8");
					content += "\n<!--" + Utils.readInputStream(copyrightIs, "UTF-8") + "-->";
					// Read as UTF-8 and encoded as UTF-8, the encoding the template declares.
					return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					XSLEasy.logException(e);
				} finally {
					Utils.closeStream(copyrightIs);
					Utils.closeStream(templateIs);
				}
				// Reached only when reading or building the contents threw.
				return null;
			}
		};
		addPage(page);
	}
}
