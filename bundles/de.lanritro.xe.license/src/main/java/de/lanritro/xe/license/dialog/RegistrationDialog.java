/*
 * Shows a modal form for a company name and a licence key, and registers the key when OK is
 * pressed. Each edit of either field runs validateInput, which reports the first empty field
 * through setErrorMessage. That method shows or hides the error row and enables OK only when there
 * is no message. On OK, buttonPressed copies both texts into companyVal and keyCodeVal before the
 * base class closes the dialog. okPressed then checks, decrypts and saves the key through
 * LicenseHelper and leaves the outcome in isLicenceValid. buttonTrialClick opens
 * SetTrialKeyDialog, requests a trial key with its values and copies the company name back.
 */
package de.lanritro.xe.license.dialog;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.license.EmailValidator;
import de.lanritro.xe.license.License;
import de.lanritro.xe.license.LicenseActivator;
import de.lanritro.xe.license.LicenseHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.httpclient.HttpException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Dialog for entering the company name and the licence key code
 * 
 * 
 */
public class RegistrationDialog extends Dialog 
                                implements TraverseListener, ModifyListener
{	
	private static final String REGISTRATION_TITLE = CommonMessages.Licence_Registration;
	private static final String REGISTER_INFO = CommonMessages.Licence_MainPage_param1;
	/**
	 * Key text captured when OK is pressed; null after any other button, and null until a button
	 * has been pressed.
	 */
	protected String keyCodeVal;
		
  protected RegistrationDialog(IShellProvider parentShell)
  {
  	super(parentShell);
  }
    
	public RegistrationDialog(Shell parentShell, String companyVal)
	{
		super(parentShell);		
		this.companyVal = companyVal;
	}	
	
	/**
	 * Although declared after the constructors, this initializer runs before every constructor
	 * body, so the value assigned in the two-argument constructor is kept until a button press
	 * overwrites it.
	 */
	protected String companyVal = null;
	
	/**
	 * Becomes true only in okPressed, after the key passed checkLicense, decrypted to a valid
	 * unexpired licence and was saved without an I/O error.
	 */
	private boolean isLicenceValid = false;

	private Text keyCode;		    
	
	private Text company;
	private Text errMsgTxt;
	private Composite errComp;
	
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(REGISTRATION_TITLE);
	}
	
	public boolean isLicenceValid()
	{
		return isLicenceValid;
	}
	
	protected Control createDialogArea(Composite parent)
	{
	  Composite composite = new Composite(parent, SWT.NONE);
	  composite.setLayout(new GridLayout());
	  
		GridData infoTextData = new GridData(GridData.FILL_BOTH);		
		// 300 dialog units are converted with the dialog font; the height is set below to two text
		// lines so the wrapped notice fits.
		infoTextData.widthHint = convertHorizontalDLUsToPixels(300);
		
		Text info = new Text(composite, SWT.MULTI | SWT.WRAP);
    info.setEnabled(true);
		infoTextData.heightHint = info.getLineHeight()*2;
		// Using the parent's background makes the notice text blend with the dialog.
		info.setBackground(parent.getBackground());
		info.setLayoutData(infoTextData);
		info.setText(REGISTER_INFO);
	  
	  Composite centerComposite = new Composite(composite, SWT.NONE);
	  GridLayout layout = new GridLayout(2, false);
	  centerComposite.setLayout(layout);	  
	  centerComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));	  	  
	  
    Composite trialButtonComposite = new Composite(composite, SWT.NONE);
	  GridLayout layoutTrialButtonComposite = new GridLayout(1, true);
	  
	  trialButtonComposite.setLayout(layoutTrialButtonComposite);	    	  
	  trialButtonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));	  
		
	  Label companyLbl = new Label(centerComposite, SWT.NONE);		
	  companyLbl.setText(CommonMessages.RegistrationDialog_Company + ":");	
		
	  company = new Text(centerComposite, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER );
	  company.setEnabled(true);
	  // The dialog itself is the traverse and modify listener of both fields, so any edit re-runs
	  // validateInput.
	  company.addTraverseListener( this );
	  GridData nameTextData = new GridData(GridData.FILL_HORIZONTAL);
	  nameTextData.widthHint = convertHorizontalDLUsToPixels(300);
	  nameTextData.heightHint = company.getLineHeight();					
	  company.setLayoutData(nameTextData);	  
	  company.addModifyListener(this);				
    	
		Label keyCodeLbl = new Label(centerComposite, SWT.NONE);
		keyCodeLbl.setText(CommonMessages.RegistrationDialog_KeyCode + ":");
			
		// Multi-line, wrapping and four lines high, so a long key can be pasted and read in full.
		keyCode = new Text(centerComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	  keyCode.setEnabled(true);
	  keyCode.addTraverseListener( this );
	  GridData valueTextData = new GridData(GridData.FILL_HORIZONTAL);
	  valueTextData.widthHint = convertHorizontalDLUsToPixels(300 );	  	  
	  valueTextData.heightHint = keyCode.getLineHeight()*4;		
		keyCode.setLayoutData(valueTextData);	  
		keyCode.addModifyListener(this);		
	  
	  // Empty filler label takes the first grid column, so the error row lines up in the second
	  // column under the input fields.
	  new Label(centerComposite, SWT.NONE);
	  errComp = new Composite(centerComposite, SWT.NONE);	  
	  GridLayout errCompLayout = new GridLayout(2, false);
	  errCompLayout.horizontalSpacing = 0;
	  errCompLayout.verticalSpacing = 0;
	  errCompLayout.marginHeight = 0;
	  errCompLayout.marginWidth = 0;
	  errComp.setLayout(errCompLayout);
	  errComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));		  
	  Label errImg = new Label(errComp, SWT.NONE);
	  ImageDescriptor imgDesc = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_ERROR_TSK);
	  // createImage builds a new Image from the shared workbench error descriptor.
	  errImg.setImage(imgDesc.createImage());
	  errImg.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
	  
	  errMsgTxt = new Text(errComp, SWT.READ_ONLY|SWT.SINGLE);
	  errMsgTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));		
    
    applyDialogFont(composite);
    // Runs after every widget exists, because validateInput reads both texts. The OK button does
    // not exist yet here, so setButtonEnabled finds nothing and createButtonsForButtonBar disables
    // OK itself.
    initData();
	  
    return composite;	  
    }
	
	public void buttonTrialClick()
	{	
	  SetTrialKeyDialog dialog = new SetTrialKeyDialog(
		                       LicenseActivator.getActiveWorkbenchShell(), new EmailValidator());	    
		
		if(dialog.open() == Window.OK)
		{
			try
			{
		    // The company field below is filled whether or not this request succeeded; failures
		    // are only printed.
		    LicenseHelper.callTrialWS ( dialog.getCompanyValue(),
								                    dialog.getEmailValue(),
								                    dialog.getFirstNameValue(),
								                    dialog.getLastNameValue());				
      } catch ( HttpException e )
      {
	      // HttpException is a subtype of IOException, so this handler has to precede the
	      // IOException one.
	      e.printStackTrace();
      } catch ( IOException e )
      {
	      e.printStackTrace();
      }
			company.setText(dialog.getCompanyValue());
			
			keyCode.setFocus();
		}			
	}
	
	private void initData()
	{
		company.setFocus();
		validateInput();
	}
    
	protected Control createButtonBar(Composite parent)
	{
	  Composite composite = new Composite(parent, SWT.NONE);
	  GridLayout layout = new GridLayout();
	  layout.horizontalSpacing = 0;
	  layout.verticalSpacing = 0;
	  layout.marginHeight = 0;
	  layout.marginBottom = 5;
	  composite.setLayout(layout);
	  GridData data = new GridData(GridData.VERTICAL_ALIGN_END
		                             | GridData.HORIZONTAL_ALIGN_END);
	  composite.setLayoutData(data);	  	  
	  // createButton adds a column to this GridLayout for each button, so OK and Cancel sit in one
	  // row.
	  createButtonsForButtonBar(composite);
	
	  return composite;
    }
	
	protected void createButtonsForButtonBar(Composite parent)
  {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	  // OK starts disabled; validateInput enables it once both fields hold text.
	  setButtonEnabled(false);
					
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }
	  
	protected void buttonPressed(int buttonId)
	{ 
	  if (buttonId == IDialogConstants.OK_ID)
	  {
	    // Texts are read here, before the base class closes the dialog and disposes the widgets;
	    // okPressed and the getters use these copies.
	    this.companyVal = company.getText();
		
			this.keyCodeVal = keyCode.getText();
	  }		    
		else
		{			  
		  // Cancel or any other button clears both values, so callers can treat null as "nothing
		  // entered".
		  this.companyVal = null;
		  this.keyCodeVal = null; 
		}
	  // The base class routes OK to okPressed and Cancel to cancelPressed.
	  super.buttonPressed(buttonId);
	}
	
	protected void validateInput() 
	{
		String errorMessage = null;
		// Fields are checked in order and only the first empty one is named: with both empty, the
		// message names the company.
		if ( company.getText().isEmpty() )
		{
			// The field name is a format argument, not part of the pattern, so the quotes from
			// addApostrofs appear literally.
			errorMessage = MessageFormat.format(CommonMessages.RegistrationDialog_EmptyRequiredFields, addApostrofs(CommonMessages.RegistrationDialog_Company));
		}
		else if ( keyCode.getText().isEmpty() )
		{
			errorMessage = MessageFormat.format(CommonMessages.RegistrationDialog_EmptyRequiredFields, addApostrofs(CommonMessages.RegistrationDialog_KeyCode));
		}
		setErrorMessage( errorMessage );
	}
	
	public void setErrorMessage(String errorMessage)
	{
	  if (errMsgTxt != null && !errMsgTxt.isDisposed())
	  {
	    // A null message is replaced by a whitespace-and-line-break placeholder, so the text is
	    // never set to null.
	    errMsgTxt.setText(errorMessage == null ? " \n " : errorMessage);
	    @SuppressWarnings("restriction")
      boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
	    errComp.setEnabled(hasError);
	    errComp.setVisible(hasError);
	    // Repaints the parent at once so the row's new visibility shows without waiting for the
	    // next paint.
	    errComp.getParent().update();
	    setButtonEnabled(errorMessage == null);
	  }
	}
		
	public String getCompany()
	{
	  return companyVal;
	}
	
	public String getKeyCode()
	{
	  return keyCodeVal;
	}
		
	protected void setButtonEnabled(boolean enabled)
	{
  	// getButton returns null until the button bar exists, as when validateInput runs from
  	// createDialogArea.
  	Control button = getButton(IDialogConstants.OK_ID);	   
	  if (button != null ) {			  	
	  	button.setEnabled(enabled);
	  }
	}
	  
	@Override
  public void keyTraversed(TraverseEvent e)
  {
    switch (e.detail)
    {
      // Allowing the Return traversal lets Enter activate the dialog's default OK button instead
      // of being kept by the text field.
      case SWT.TRAVERSE_RETURN:
        e.doit = true;
        break;
    }	
  }

  @Override
  public void modifyText(ModifyEvent e)
  {
    validateInput();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed()
  {

    // The base class sets the OK return code and closes the dialog first. The checks below
    // therefore work on the values buttonPressed captured and report through message boxes and
    // isLicenceValid.
    super.okPressed();
		// The company is trimmed for the check, the licence and the save; the key is used exactly
		// as typed.
		String companyTrim = getCompany().trim(); 
		if ( !LicenseHelper.checkLicense( companyTrim, getKeyCode() ) )
		{
		  MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getShells()[0], 
		                          CommonMessages.Editor_Name, 
		                          CommonMessages.RegistrationDialog_KeyCodeNotValid); 		  
			return;
		}

    // A null result and a licence that reports itself invalid both reach the error branch below.
    License licence = LicenseHelper.decryptLicense( getKeyCode());

    if ( licence != null )
    {
      licence.setCompany(companyTrim);

    }
    if ( licence != null && licence.isLicenseValid() )
    {
    	// An expired key is only reported, not saved, and isLicenceValid stays false.
    	if (licence.isExpired() )
    	{
        MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
          CommonMessages.Editor_Name,
          CommonMessages.RegistrationDialog_LicenceExpired);    	  
    	}
    	else
    	{
        try
        {
	        LicenseHelper.saveLicense( companyTrim, getKeyCode() );
	        // Set only after the save returned; an I/O failure leaves the flag false and is only
	        // printed.
	        isLicenceValid = true;
        } catch ( FileNotFoundException e )
        {
	        e.printStackTrace();
        } catch ( IOException e )
        {
	        e.printStackTrace();
        }
    	}
    }
    else
    {
      MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getShells()[0], 
                              CommonMessages.Editor_Name, 
                              CommonMessages.RegistrationDialog_KeyCodeNotValid);            
    }
  }	
  
  /**
   * Wraps the text in single quotes, e.g. Company becomes 'Company'.
   */
  private String addApostrofs(String sentence)
  {
  	return "'" + sentence + "'"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
