/*
 * Collects an e-mail address, company, first name and last name for a trial request, copying each
 * edit into the owning LicenseWizard. When Next is pressed on this page, the wizard's getNextPage
 * sends the trimmed values to the trial service. Next is enabled only when the e-mail, first name
 * and last name are non-empty and the e-mail passes the validator. The company is optional,
 * because the wizard then falls back to the first and last name. A push button opens the
 * platform's network connection preferences, and showing the page puts focus on the e-mail field.
 */
package de.lanritro.xe.license.wizard;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.license.EmailValidator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * page for starting a trial
 */
public class TrialPage extends WizardPage implements ModifyListener, SelectionListener {

	/**
	 * A null result from isValid is taken to mean the address is valid; any other result rejects
	 * it.
	 */
	private final EmailValidator validator;
	private Text companyText;
	private Text emailText;
	private Text firstNameText;
	private Text lastNameText;
	private Label emailLabel;
	private Label companyLabel;
	private Label firstNameLabel;
	private Label lastNameLabel;
	
	private Button networkSettingPush;
	
	private LicenseWizard licenseWizard;

	
	public TrialPage()
	{
		super("");  //$NON-NLS-1$
		setTitle(CommonMessages.Editor_Name_Long);
		setDescription(CommonMessages.Trial_Page_Description);
		validator = new EmailValidator();

	}

	@Override
	public boolean canFlipToNextPage() {
	    	  // This replaces the default check, which would ask the wizard for the next page. For
	    	  // this page that call contacts the trial service, so it must happen only when Next
	    	  // is actually pressed.
	    	  return isInputValid();
	}
	
	/**
	 * Creates the controls.
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {

		// The cast assumes the page belongs to a LicenseWizard, and modifyText depends on this
		// reference.
		licenseWizard=((LicenseWizard) getWizard());
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);


		GridData headerGridData = new GridData(GridData.FILL_HORIZONTAL);
		headerGridData.widthHint = 400;
		Text headerLabelText = new Text(composite, 82);
		headerLabelText.setEnabled(true);
		headerLabelText.setEditable(false);
		headerLabelText.setLayoutData(headerGridData);
		headerLabelText.setBackground(composite.getBackground());
		
		headerLabelText.setText(CommonMessages.SetTrialKeyDialog_InfoTrial);
		
		
		// composite for the input fields
		Composite compositeFields = new Composite(composite, SWT.NONE);
		compositeFields.setLayout(new GridLayout(2, false));
		compositeFields.setLayoutData(gd);
		
		// create email label and text control
		
		emailLabel = new Label(compositeFields, SWT.NONE);
		emailLabel.setText(CommonMessages.SetTrialKeyDialog_Email + ':');
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		emailText = new Text(compositeFields, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER);
		// A single GridData, sized to one line of the e-mail field, is shared by all four text
		// fields, so they all get the same height.
		textData.heightHint= emailText.getLineHeight();
		 
		// Every text field reports to the same modifyText, which dispatches on the source widget.
		emailText.addModifyListener(this);
		emailText.setLayoutData(textData);

		
		companyLabel = new Label(compositeFields, SWT.NONE);
		companyLabel.setText(CommonMessages.SetTrialKeyDialog_Company + ':');

		
	
		companyText = new Text(compositeFields, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER);
		companyText.setEnabled(true);	
		companyText.setLayoutData(textData);
		companyText.addModifyListener(this);

		
		// create firstname label and text control
		firstNameLabel = new Label(compositeFields, SWT.NONE);
		firstNameLabel.setText(CommonMessages.SetTrialKeyDialog_FirstName + ':');

		
		firstNameText = new Text(compositeFields, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER);
		firstNameText.setEnabled(true);
		firstNameText.setLayoutData(textData);
		
		firstNameText.addModifyListener(this);
		
		// create lastname label and text control
		lastNameLabel = new Label(compositeFields, SWT.NONE);
		lastNameLabel.setText(CommonMessages.SetTrialKeyDialog_LastName + ':');

		lastNameText = new Text(compositeFields, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER);
		lastNameText.setEnabled(true);
		lastNameText.setLayoutData(textData);

		
		lastNameText.addModifyListener(this);
		
		
		// An empty label leaves a blank row between the input fields and the button.
		new Label(composite, SWT.NONE);

		networkSettingPush =new Button(composite, SWT.PUSH);
		networkSettingPush.setText(CommonMessages.TrialPage_netwock_connections);
		
		// add selection listener
		networkSettingPush.addSelectionListener(this);
		
		
		
		setControl(composite);
		
		
		isInputValid();
		
	}

	private void handlePageVisible()
	{
			// emailText is null until createControl has run, and this guard covers calls made
			// before that.
			if ( emailText != null)
			    emailText.setFocus();
	}
	
	
	 public void widgetDefaultSelected(SelectionEvent e)
	 {
	 }

	 /**
	  * Handle events when buttons are clicked.
	  * 
	  * @param e
	  *          The SelectionEvent
	  */
	 public void widgetSelected(SelectionEvent e) {

				 //Open preference page
				 if (e.widget == networkSettingPush) {

	      		// Opens the preference dialog with no parent shell, listing only the network
	      		// preferences page under the same id.
	      		PreferencesUtil.createPreferenceDialogOn(null,
	    				"org.eclipse.ui.net.NetPreferences", new String[] { "org.eclipse.ui.net.NetPreferences" },
	    				null).open();
	    		
				 		}
				 			
	 	}

	
	public void modifyText(ModifyEvent e) {
	 Widget modifyingWidget = e.widget;

		
	 if (modifyingWidget == companyText) {
		// Values are stored as typed; the wizard trims each one only when it sends the request.
		licenseWizard.setCompany(companyText.getText()); 
	 }
	 else
		 if (modifyingWidget == firstNameText) {
				licenseWizard.setFirstName(firstNameText.getText());
			 }
		 else 
			 if (modifyingWidget == lastNameText) {
				 licenseWizard.setLastName(lastNameText.getText());
			 }
			 else
				 if (modifyingWidget == emailText) {
					 licenseWizard.setEmail(emailText.getText());
				 }
	
	 
	 	// This makes the container call canFlipToNextPage again, so Next follows isInputValid
	 	// after every keystroke.
	 	getWizard().getContainer().updateButtons();

	}
	
	 @Override
	 public void setVisible(boolean visible)
     {
      // Focus is set before the superclass makes the page visible.
      if (visible)
       handlePageVisible();
      super.setVisible(visible);
     }

		/**
	   * Check if input fields are completed.
	   * @return true if e-mail, first name and last name are filled and the e-mail is valid
	   */
  	private boolean isInputValid() {

  		boolean emailFilled = false;
  		boolean firstNameFilled = false;
  		boolean lastNameFilled = false;
  		boolean validemail = false;
  			
 		    // All three required checks must pass. For example, e-mail "a@b", first name "X" and
 		    // an empty last name leave lastNameFilled false, so the method returns false whatever
 		    // the validator says.
 		    String emailString = emailText.getText();
  			
 			if (!emailString.isEmpty())
 				emailFilled=true;

 			if (!firstNameText.getText().isEmpty())
 				firstNameFilled=true;

 			if (!lastNameText.getText().isEmpty())
 				lastNameFilled=true;
 			
 			// The validator runs even for an empty address, but emailFilled has already rejected
 			// that case.
 			String emailError=validator.isValid(emailString);
 			
 			if (emailError==null){
 				validemail=true;
 			}	 			
 			
 			// The company field is deliberately not checked here.
 			if (emailFilled && firstNameFilled && lastNameFilled && validemail )
 				return true;
 			
 			return false;
 				
 		}
	
}
