/*
 * Collects email, company, first name and last name for a trial-key request and hands them to the
 * caller after OK. Each edit runs validateInput, which first requires all four fields to be
 * non-empty and then asks the optional IInputValidator about the email. setErrorMessage shows the
 * result and enables OK only when the message is null. buttonPressed copies the four texts into
 * fields before the base class closes the dialog, so the getters stay usable after open() returns,
 * and okPressed then shows a confirmation. The dialog sends nothing itself; its caller reads the
 * getters and makes the request.
 */
package de.lanritro.xe.license.dialog;

import de.lanritro.common.lang.CommonMessages;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/** Dialog for requesting a trial licence key
 */
public class SetTrialKeyDialog extends Dialog 
                                implements TraverseListener, ModifyListener
{

	  /**
	   * Built once when the class is initialized, with the editor name substituted into the
	   * submitted-info pattern.
	   */
	  private static final String SUBMITTED_TRIAL_KEY_INFO = 
	      MessageFormat.format(CommonMessages.SetTrialKeyDialog_SubmittedInfo, 
	                           CommonMessages.Editor_Name);
		
		protected SetTrialKeyDialog(IShellProvider parentShell)
		  {
		      super(parentShell);
		  }
		    
			public SetTrialKeyDialog(Shell parentShell, IInputValidator validator)
			{
			  super(parentShell);
				
				// The validator judges only the email field; when it is null, any non-empty email
				// is accepted.
				this.validator = validator;
			}	
			
			private String emailVal;
			private String companyVal;
			private String firstNameVal;
			/**
			 * All four values stay null until a button is pressed; OK sets them to the field
			 * texts, any other button back to null.
			 */
			private String lastNameVal = null;
			
      /**
       * Follows the IInputValidator contract: null means valid, any other string is the error
       * shown to the user.
       */
      private IInputValidator validator;
			
			private Text company;
			private Text email;
			private Text firstName;
			private Text lastName;
			private Text errMsgTxt;
			private Composite errComp;
			
			protected void configureShell(Shell shell)
			{
			    super.configureShell(shell);
			    shell.setText(CommonMessages.SetTrialKeyDialog_GetTrialKey);
			}
			
			protected Control createDialogArea(Composite parent)
			{
			    Composite composite = new Composite(parent, SWT.NONE);
			    composite.setLayout(new GridLayout());
			  
			    /**
			     * Layouts of composites
			     */
			    Composite compositeTop = new Composite(composite, SWT.NONE);
			    // Three stacked composites: a one-column notice row, a two-column grid of
			    // label/field pairs for email and company, and a four-column grid that puts both
			    // name fields on one row.
			    GridLayout layoutTop = new GridLayout(1, false);		    
			    compositeTop.setLayout(layoutTop);	    

			    Composite compositeEmailAndCompany = new Composite(composite, SWT.NONE);
			    GridLayout layoutEmailAndCompany = new GridLayout(2, false);		    
			    compositeEmailAndCompany.setLayout(layoutEmailAndCompany);	    	    
			    compositeEmailAndCompany.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));	  
			    
			    Composite compositeFirstAndLastName = new Composite(composite, SWT.NONE);
			    GridLayout layoutFirstAndLastName = new GridLayout(4, false);		    
			    compositeFirstAndLastName.setLayout(layoutFirstAndLastName);	    	    
			    compositeFirstAndLastName
			        .setLayoutData(new GridData(GridData.FILL_VERTICAL)); 
			    /**
			     * Top Section
			     */
			    Label infoLabel = new Label(compositeTop, SWT.NONE);		
			    infoLabel.setText(CommonMessages.SetTrialKeyDialog_InfoTrial);
			    
			    /**
			     * email & company fields
			     */
			    Label emailLbl = new Label(compositeEmailAndCompany, SWT.NONE);		
			    emailLbl.setText(CommonMessages.SetTrialKeyDialog_Email);
				
			    email = new Text(compositeEmailAndCompany, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER );
			    email.setEnabled(true);
			    // Each field reports Return traversal and edits to this dialog, so every keystroke
			    // re-validates all four fields.
			    email.addTraverseListener( this );
			    GridData nameTextData = new GridData(GridData.FILL_HORIZONTAL);
			    // 300 dialog units converted with the dialog font, one text line high.
			    nameTextData.widthHint = convertHorizontalDLUsToPixels(300);
			    nameTextData.heightHint = email.getLineHeight();									
			    email.setLayoutData(nameTextData);	  
			    email.addModifyListener(this);				
		      	
			    Label companyLbl = new Label(compositeEmailAndCompany, SWT.NONE);
			    companyLbl.setText(CommonMessages.SetTrialKeyDialog_Company);
									
			    company = new Text(compositeEmailAndCompany, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER );
			    company.setEnabled(true);
			    company.addTraverseListener( this );
			    GridData valueTextData = new GridData(GridData.FILL_HORIZONTAL);
			    valueTextData.widthHint = convertHorizontalDLUsToPixels(300 );	  	  
			    valueTextData.heightHint = company.getLineHeight();						  
			    company.setLayoutData(valueTextData);	  
			    company.addModifyListener(this);					    
			    /**
			     * firstname & lastname fields
			     */				
			    Label firstNameLbl = new Label(compositeFirstAndLastName, SWT.NONE);
			    firstNameLbl.setText(CommonMessages.SetTrialKeyDialog_FirstName);
			    
			    firstName = new Text(compositeFirstAndLastName, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER );
			    firstName.setEnabled(true);
			    firstName.addTraverseListener( this );
			    GridData textdata = new GridData(GridData.FILL_VERTICAL);
			    // Both name fields share this GridData with a fixed width of 158 pixels, not
			    // converted from dialog units.
			    textdata.widthHint = 158;
			    valueTextData.widthHint = convertHorizontalDLUsToPixels(300 );	  	  
			    valueTextData.heightHint = firstName.getLineHeight();	
			    firstName.setLayoutData(textdata);	  
			    firstName.addModifyListener(this);					    
			    
			    Label lastNameLbl = new Label(compositeFirstAndLastName, SWT.NONE);
			    lastNameLbl.setText(CommonMessages.SetTrialKeyDialog_LastName);
			    
			    lastName = new Text(compositeFirstAndLastName, SWT.SINGLE | SWT.SEARCH | SWT.V_SCROLL | SWT.BORDER );
			    lastName.setEnabled(true);
			    lastName.addTraverseListener( this );
			    valueTextData.widthHint = convertHorizontalDLUsToPixels(300 );	  	  
			    valueTextData.heightHint = lastName.getLineHeight();					  
			    lastName.setLayoutData(textdata);	  
			    lastName.addModifyListener(this);		
		
			    new Label(compositeFirstAndLastName, SWT.NONE);
			    // The error row is added to the outer composite, so it spans the width below all
			    // field groups.
			    errComp = new Composite(composite, SWT.NONE);
			    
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
			    initData();
			  
			    return composite;	  
			    }
						
			private void initData()
			{
			    email.setFocus(); 
			    // With all fields still empty, validateInput sets the same required-fields message
			    // again and shows the error row.
			    errMsgTxt.setText(CommonMessages.RegistrationDialog_EmptyRequiredFields);
			    // Runs before the button bar exists, so setButtonEnabled finds no button;
			    // createButtonsForButtonBar disables OK itself.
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
			  // Unlike the registration dialog, the bar is aligned to the top of its cell, at the
			  // right end.
			  GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				                             | GridData.HORIZONTAL_ALIGN_END);
			  composite.setLayoutData(data);	  	  
			  // createButton adds a column to this GridLayout for each button, keeping OK and
			  // Cancel in one row.
			  createButtonsForButtonBar(composite);
			
			  return composite;
		    }
			
			protected void createButtonsForButtonBar(Composite parent)
		  {
				final Button buttonOK = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
				// OK starts disabled until validateInput produces a null message.
				buttonOK.setEnabled(false);
			  
				createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		  }
			  
			protected void buttonPressed(int buttonId)
			{ 
			  if (buttonId == IDialogConstants.OK_ID)
			  {
			    // Texts are copied untrimmed, before the base class closes the dialog and disposes
			    // the widgets.
			    this.emailVal = email.getText();			  
			    this.companyVal = company.getText();
			    this.firstNameVal = firstName.getText();
			    this.lastNameVal = lastName.getText();
			  }		    
				else
				{			  
				  // Cancel or any other button clears all four values, so the caller sees null.
				  this.emailVal = null;
				  this.companyVal = null;
				  this.firstNameVal = null;
				  this.lastNameVal = null;
				}
			  super.buttonPressed(buttonId);
			}
			
			
			public void setErrorMessage(String errorMessage)
			{
			  if (errMsgTxt != null && !errMsgTxt.isDisposed())
			  {
			    // A null message is replaced by a whitespace-and-line-break placeholder, so the
			    // text is never set to null.
			    errMsgTxt.setText(errorMessage == null ? " \n " : errorMessage);
			    @SuppressWarnings("restriction")
          boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			    errComp.setEnabled(hasError);
			    errComp.setVisible(hasError);
			    errComp.getParent().update();
			    // Both an empty-field message and a rejected email disable OK; only a null message
			    // enables it.
			    setButtonEnabled(errorMessage == null);
			  }
			}
				
			public String getEmailValue()
			{
			  return emailVal;
			}
			
			public String getCompanyValue()
			{
			  return companyVal;
			}
			
			public String getFirstNameValue()
			{
			  return firstNameVal;
			}
			
			public String getLastNameValue()
			{
			  return lastNameVal;
			}
					
			protected void setButtonEnabled(boolean enabled)
			{
		  	// getButton returns null until the button bar exists, as during the first
		  	// validateInput call.
		  	Control button = this.getButton(IDialogConstants.OK_ID);	   
			  if (button != null ) {			  	
			  	button.setEnabled(enabled);
			  }
			}
			  
			@Override
		  public void keyTraversed(TraverseEvent e)
		  {
		    switch (e.detail)
		    {
		      // Allowing the Return traversal lets Enter activate the default OK button instead of
		      // being kept by the text field.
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
		  
		  protected void validateInput() 
			{
				String errorMessage = null;
		    String emailValue = email.getText();
				
				// Any empty field yields the generic required-fields message and the validator is
				// not consulted; only with all four filled is the email checked.
				if(email.getText().isEmpty() || company.getText().isEmpty() || firstName.getText().isEmpty() || lastName.getText().isEmpty())
				  errorMessage = CommonMessages.RegistrationDialog_EmptyRequiredFields;
				else
				{
			    if ( validator != null )
			    {
			      // The validator's result becomes the error message; null counts as valid and
			      // enables OK.
			      errorMessage = validator.isValid(emailValue );
					}          
				}
			    setErrorMessage( errorMessage );
			}  

      /* (non-Javadoc)
       * @see org.eclipse.jface.dialogs.Dialog#okPressed()
       */
      @Override
      protected void okPressed()
      {
        // The base class sets the OK return code and closes the dialog. The confirmation is shown
        // while still inside this handler, so it appears before open() returns to the caller that
        // then sends the request.
        super.okPressed();
        MessageDialog.openInformation(
                                      getShell(),                                         
                                      CommonMessages.Editor_Name,
                                      SUBMITTED_TRIAL_KEY_INFO); 
      }		
}
