/*
 * Offers a choice between starting a trial and entering a registration key, and writes that choice
 * straight into the owning LicenseWizard's trial and register flags. When Next is pressed, the
 * wizard's getNextPage reads those flags to pick the trial page or the registration page. The
 * trial option starts selected, which matches the wizard's initial flags.
 */
package de.lanritro.xe.license.wizard;

import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * selection page of the registration wizard
 */
public class MainPage extends WizardPage {

	Button registrationButton;
	Button trialButton;
	

	/**
	 * Creates the selection page.
	 * @param workbench not used
	 */
	public MainPage(IWorkbench workbench) {
		super("Page1"); //$NON-NLS-1$
		setTitle(CommonMessages.Editor_Name_Long);
		setDescription(CommonMessages.Licence_Registration);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#canFlipToNextPage()
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Only the error message decides whether Next is enabled, so the wizard's getNextPage is
		// not consulted until Next is actually pressed.
		if (getErrorMessage() == null) return true;
		return false;
	}

	
	public void createControl(Composite parent) {

		// The cast assumes this page was added by a LicenseWizard; the variable is final so the
		// anonymous listener below can capture it.
		final LicenseWizard licenseWizard = ((LicenseWizard) getWizard());
		
		setDescription(CommonMessages.Licence_MainPage_param0);
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		composite.setLayout(gl);
		
		Label infoLabel=new Label(composite, SWT.NONE);
		infoLabel.setText(  CommonMessages.LicenceMainPagePara2);
		trialButton=new Button(composite, SWT.RADIO);
		trialButton.setText(CommonMessages.LicenceMainPagePara4);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		trialButton.setLayoutData(gd);
				
		
		registrationButton=new Button(composite, SWT.RADIO);
		registrationButton.setText(CommonMessages.LicenceMainPagePara3);
		gd=new GridData(GridData.FILL_HORIZONTAL);
		registrationButton.setLayoutData(gd);		
		
		// Only the trial button needs a listener: in SWT, choosing the other radio deselects this
		// one and fires a selection event here with getSelection() false, which sets trial to
		// false and register to true.
		trialButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				licenseWizard.setTrial(trialButton.getSelection());
				licenseWizard.setRegister(!trialButton.getSelection());
			}
		});	
		
		// Setting the selection in code fires no event, so the wizard flags keep their initial
		// values (trial true, register false), which already agree with this state.
		trialButton.setSelection(true);

		
		setControl(composite);

	}

}
