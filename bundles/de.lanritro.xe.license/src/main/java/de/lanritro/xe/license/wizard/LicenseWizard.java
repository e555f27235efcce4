package de.lanritro.xe.license.wizard;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.license.License;
import de.lanritro.xe.license.LicenseActivator;
import de.lanritro.xe.license.LicenseHelper;
import de.lanritro.xe.license.LicenseMsg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * a wizard for the registration or starting a XE trial
 */
public class LicenseWizard extends Wizard implements INewWizard {

	/**
	 * Loaded through this class's class loader in the constructor, so the path is relative to the
	 * bundle's classpath root.
	 */
	public static final String IMAGE_NAME = "icons/xsl-easy-corner.png"; //$NON-NLS-1$

	private MainPage mainPage;
	private RegistrationPage registrationPage;
	private TrialPage trialPage;
	
	private IWorkbench workbench;

	/**
	 * Result of the last performFinish; it becomes true only after saveLicense returns without
	 * throwing.
	 */
	private boolean isValidLicence = false;
	
	/**
	 * Defaults match MainPage, which preselects the trial radio button and keeps register and
	 * trial opposite to each other.
	 */
	private boolean register = false;
	private boolean trial = true;

	//holds data
	private String company = ""; //$NON-NLS-1$
	private String email = ""; //$NON-NLS-1$
	private String firstName = ""; //$NON-NLS-1$
	private String lastName = ""; //$NON-NLS-1$
	private String keyCode = ""; //$NON-NLS-1$
		

	

	/**
	 * Creates the wizard and sets its title and default page image.
	 */
	public LicenseWizard() {
		super();

		this.setWindowTitle(CommonMessages.Licence_Registration);
		
		Image img = new Image(null, this.getClass().getClassLoader().getResourceAsStream(IMAGE_NAME));
		this.setDefaultPageImageDescriptor(ImageDescriptor.createFromImage(img));

	}

	@Override
	public void addPages() {
		// workbench is only assigned in init, so it is null here if init has not run yet.
		mainPage = new MainPage(workbench);	
		trialPage = new TrialPage();
		registrationPage = new RegistrationPage();

		// Order matters only for the super.getNextPage fallback: registrationPage is added last,
		// so the default next page after it is null.
		addPage(mainPage);
		addPage(trialPage);
		addPage(registrationPage);
	}
	
	@Override
	public boolean canFinish() {
		// Finish is offered only on the registration page once both company and key code are
		// non-empty (see RegistrationPage.validateInput).
		if (getContainer().getCurrentPage()==registrationPage 
				&& registrationPage.isFinished){
			return true;
		}
		
		return false;
	}
	
	

	@Override
	public void createPageControls(Composite pageContainer) {
		
		// Set before super creates the pages, so the shell cannot be shrunk below 500x500 pixels.
		pageContainer.getShell().setMinimumSize(new Point(500, 500));
		
		super.createPageControls(pageContainer);
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}


	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @return the keyCode
	 */
	public String getKeyCode() {
		return keyCode;
	}
	

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {

		// Stays null if neither register nor trial is set, which leaves the main page with no next
		// page.
		IWizardPage nextPage = null;

		if (page == mainPage) {

			// depending on the selection from the first page
			// we decide which one will be displayed
			if (isRegister()) {
				nextPage = registrationPage; // set the next page to the registration page
			}
			else{
				if (isTrial()) {
					nextPage = trialPage; // set the next page to the trial page
				}	
			}
		}
		else {
			if (page == trialPage){
				
	
				String message=null;
				String companyString=null;
				String error=null;
					
				// The trial service is always sent a company; without one it falls back to the
				// name, e.g. "A" and "B" give "A B".
				if(company.isEmpty())
					companyString=firstName+" "+lastName; //$NON-NLS-1$
				else
					companyString=company;
	
				try {
					//show busy cursor
					getShell().setCursor(new Cursor(null, SWT.CURSOR_WAIT));
					// This remote call runs only when Next is pressed on the trial page, because
					// TrialPage.canFlipToNextPage does not call getNextPage.
					message = LicenseHelper.callTrialWS( companyString.trim(), email.trim(), firstName.trim(), lastName.trim());
						
				}
				catch (Exception e) {
					// The wait cursor must be cleared here because this return skips the reset at
					// the end of the method.
					getShell().setCursor(null);
					org.eclipse.jface.dialogs.MessageDialog.openError(LicenseActivator.getActiveWorkbenchShell(), CommonMessages.TrialPage_ErrorTitle, CommonMessages.Licence_TrialPage_1);
					return getContainer().getCurrentPage();
				}	
				
				
				// UNKNOWN3 is tested before the broader startsWith(UNKNOWN) case. A reply matching
				// none of these labels leaves both error and nextPage null.
				if (message.equals(LicenseMsg.SUCCESS.getLabel())) {

				// Stores the company that was actually sent, so RegistrationPage prefills its
				// company field with it when shown.
				setCompany(companyString);

					// The quotes are inside the argument, not the pattern, so MessageFormat leaves
					// them as literal characters around the address.
					registrationPage.setHeader(MessageFormat.format(CommonMessages.SetTrialKeyDialog_SubmittedInfo,"'"+email.trim()+"'")); //$NON-NLS-1$ //$NON-NLS-2$
					nextPage = registrationPage;
					
				}
				else{
					if (message.equals(LicenseMsg.ALREADY_REQUESTED.getLabel())) {
						
						error=CommonMessages.Licence_TrialPage_Error0;
						
					}
					else{

								if (message.equals(LicenseMsg.UNKNOWN3.getLabel())) {

									error=CommonMessages.General_InvalidEmail;
									
								}
								else{
									if (   message.startsWith(LicenseMsg.UNKNOWN.getLabel()) && !message.equals(LicenseMsg.UNKNOWN3.getLabel())
											|| message.equals(LicenseMsg.PARAMS_ERROR.getLabel())) {
										
										error=CommonMessages.Licence_TrialPage_Error2;
										
									}
								}
							}
						
			
												
									
					}	
				
				// Returning the current page keeps the wizard on the trial page after the error
				// dialog.
				if (error!=null){
					org.eclipse.jface.dialogs.MessageDialog.openError(LicenseActivator.getActiveWorkbenchShell(), CommonMessages.TrialPage_ErrorTitle, error);
						nextPage = getContainer().getCurrentPage();
						
					
				}
			}
			else{
				nextPage = super.getNextPage(page);
			}
		}
		getShell().setCursor(null);
		return nextPage;
	}

			
	
	/**
	 * Stores the workbench; the selection is not used.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench theWorkbench, IStructuredSelection selection) {
		workbench = theWorkbench;
	}

	/**
	 * @return the register
	 */
	public boolean isRegister() {
		return register;
	}

	/**
	 * @return the trial
	 */
	public boolean isTrial() {
		return trial;
	}

	/**
	 * @return the validLicence
	 */
	public boolean isValidLicense() {
		return isValidLicence;
	}

	@Override
	public boolean performFinish() {
		
		// Checked before decrypting; on failure, returning false keeps the dialog open.
		if (! LicenseHelper.checkLicense(company, keyCode)){
			org.eclipse.jface.dialogs.MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getShells()[0], CommonMessages.Editor_Name, CommonMessages.RegistrationDialog_KeyCodeNotValid);
			return false;
			}
			
			License licence = de.lanritro.xe.license.LicenseHelper.decryptLicense(keyCode);
						
			// set company name from registration textfield
			if (licence!=null)
			licence.setCompany(company);
			
			// The company from the registration field replaces the one carried by the decrypted
			// license before it is validated.
			if ((licence != null) && (licence.isLicenseValid())) {

				//expired?
				if (licence.isExpired()) {
					org.eclipse.jface.dialogs.MessageDialog.openInformation(getContainer().getShell(), CommonMessages.Editor_Name,
							CommonMessages.RegistrationDialog_LicenceExpired);
					isValidLicence = false;
				} else {

					try {
						// On an I/O failure the exception is only logged, and isValidLicence is
						// not set to true.
						LicenseHelper.saveLicense(company, keyCode);
						isValidLicence= true;
						
					}
					catch (FileNotFoundException e) {
						LicenseActivator.logException(e);
					}
					catch (IOException e) {
						LicenseActivator.logException(e);
					}
				}

			}
			else {
				org.eclipse.jface.dialogs.MessageDialog.openError(getContainer().getShell(), CommonMessages.Editor_Name,
						CommonMessages.RegistrationDialog_KeyCodeNotValid);
				isValidLicence= false;
				
			}

		return isValidLicence;
	}

	/**
	 * @param company
	 *          the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @param email
	 *          the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * @param firstName
	 *          the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @param keyCode
	 *          the keyCode to set
	 */
	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
	

	/**
	 * @param lastName
	 *          the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @param register
	 *          the register to set
	 */
	public void setRegister(boolean register) {
		this.register = register;
	}

	/**
	 * @param trial
	 *          the trial to set
	 */
	public void setTrial(boolean trial) {
		this.trial = trial;
	}	
	
}
