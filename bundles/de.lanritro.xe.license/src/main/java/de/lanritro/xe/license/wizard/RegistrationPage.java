/*
 * Collects a company name and a key code, copying each edit into the owning LicenseWizard so that
 * its performFinish can check and save them. After every edit it recomputes isFinished and asks
 * the container to refresh its buttons, which makes the wizard's canFinish read that flag. The
 * wizard replaces the header text through setHeader after a trial request succeeds. Each time the
 * page becomes visible, the company field is refilled from the wizard.
 */
package de.lanritro.xe.license.wizard;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * page for entering the registration key
 */
public class RegistrationPage extends WizardPage implements ModifyListener {

	private Text txtKeyCode;
	private Text txtCompany;
	private Text txtHeader;
	/**
	 * Package-visible so that LicenseWizard.canFinish can read it; it is true when both text
	 * fields hold at least one character, with whitespace counting as content.
	 */
	boolean isFinished = false;

	private LicenseWizard licenseWizard;

	protected RegistrationPage() {
		super(""); //$NON-NLS-1$	
		setTitle(CommonMessages.Editor_Name_Long);
		setDescription(CommonMessages.Registration_Page_Description);
	}

	public void createControl(Composite parent)	{

		// The cast assumes the page belongs to a LicenseWizard; modifyText and handlePageVisible
		// both rely on this reference.
		licenseWizard=((LicenseWizard) getWizard());
		
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new org.eclipse.swt.layout.GridLayout());

			
		page.setLayoutData(new GridData(GridData.FILL_BOTH));
		// create description text at the top of the page
		

		txtHeader = new Text(page, 82);
		txtHeader.setEditable(false);
		GridData headerGridData = new GridData(GridData.FILL_HORIZONTAL);
		headerGridData.widthHint = 400;
		
		
		txtHeader.setLayoutData(headerGridData);
		txtHeader.setBackground(parent.getBackground());

		
		txtHeader.setText(CommonMessages.Licence_MainPage_param1);			
								
		
		Composite registrationComposite = new Composite(page, SWT.NONE);
		registrationComposite.setLayout(new GridLayout(2, false));
		registrationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblCompany = new Label(registrationComposite, SWT.NONE);
		lblCompany.setText(CommonMessages.RegistrationDialog_Company	+ ':');

		txtCompany = new Text(registrationComposite, SWT.SINGLE | SWT.BORDER);
		GridData companyGridData = new GridData( GridData.FILL_HORIZONTAL);
		companyGridData.widthHint = 400;
		txtCompany.setLayoutData(companyGridData);


		txtCompany.addModifyListener(this);
		
		Label keyCodeLbl = new Label(registrationComposite, SWT.NONE);
		keyCodeLbl.setText(CommonMessages.RegistrationDialog_KeyCode + ':');

		// keycode field
		txtKeyCode = new Text(registrationComposite, SWT.MULTI | SWT.BORDER	| SWT.WRAP);
		GridData keyCodeGridData = new GridData( GridData.FILL_HORIZONTAL);	
		keyCodeGridData.widthHint = 400;
		keyCodeGridData.heightHint = 90;
		txtKeyCode.setLayoutData(keyCodeGridData);


		txtKeyCode.addModifyListener(this);	
		

		setControl(page);
		
		// Page completeness stays true, and Finish is gated instead by isFinished through
		// canFinish. validateInput reads both text fields, so it must run after they are created.
		setPageComplete(true);
		validateInput();

	}

	public void setHeader(String info){
		
		// txtHeader is null until createControl has run, so callers must not use this earlier.
		txtHeader.setText(info);
		
		
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events
	 * .ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		Widget modifyingWidget = e.widget;

		if (modifyingWidget == txtCompany) {
			// The company is stored exactly as typed and is not trimmed.
			licenseWizard.setCompany(txtCompany.getText().toString());
		}
		else{
			if (modifyingWidget == txtKeyCode){
					licenseWizard.setKeyCode(txtKeyCode.getText());
					}
		}
        validateInput();
        // The container only re-queries canFinish when updateButtons is called, so without this
        // call Finish would keep its old state.
        getWizard().getContainer().updateButtons();
	}

	/*
	 * The page is finished when company and key code are both filled.
	 */
	protected void validateInput()	{

		boolean isCompanyEmpty = false;
		boolean isKeyCodeEmpty = false;


		isCompanyEmpty = txtCompany.getText().isEmpty();
		isKeyCodeEmpty = txtKeyCode.getText().isEmpty();


		isFinished = (!isCompanyEmpty &&  !isKeyCodeEmpty );
	}

	
	@Override
	public void setVisible(boolean visible) {
		// The company field is refilled before the superclass makes the page visible.
		if (visible)
			handlePageVisible();
		super.setVisible(visible);
	}

	private void handlePageVisible()
	{
		// This guard skips the refill while the controls do not exist yet.
		if ( txtCompany != null){
			
			
			// Setting the text fires modifyText, which writes the same value back to the wizard,
			// revalidates and updates the buttons. For example, after a trial request that gave no
			// company, this shows the first name, a space and the last name, as stored by the
			// wizard.
			txtCompany.setText(licenseWizard.getCompany());
		    txtCompany.setFocus();
		}
	}
	
	
}
