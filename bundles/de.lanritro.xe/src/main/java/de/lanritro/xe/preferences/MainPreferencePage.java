/*
 * Builds a preference page that shows the product name and version, the current license state, a
 * postal contact block and buttons for mail, the change log and license actions. createContents
 * reads the license once and copies its fields into instance fields. It then lays out nested grid
 * panels whose content depends on whether the license is valid and whether it is infinite. The
 * text helpers getProductInfo, getCopyrightInfo, getAddressInfo and getPlatformInfo each build a
 * string through a PrintWriter over a StringWriter. getPlatformInfo draws on getEclipseVersion,
 * getEclipseBuildID, getVersion and getURL to describe the running platform for a support mail.
 */
package de.lanritro.xe.preferences;

import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.license.License;
import de.lanritro.xe.license.LicenseHelper;
import de.lanritro.xe.license.dialog.RegistrationDialog;
import de.lanritro.xe.license.wizard.LicenseWizard;
import de.lanritro.xe.ui.dialogs.ChangeLogDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * Main Preference Page that contains information about the product
 * and about the user's license.
 */
public class MainPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage{

    /**
     * System property keys that getPlatformInfo reads for the operating system name and version.
     */
    private static final String OS_VERSION = "os.version";
    private static final String OS_NAME = "os.name";
    /**
     * Percent-encoded line feed; getPlatformInfo joins its fields with it so the text can go
     * straight into a mailto body and still show as separate lines.
     */
    private static final String NEXT_LINE = "%0A";

	/**
	 * Copied from the license in createContents and left at 0 when no license is found; it drives
	 * the 21-day expiry warning and the visibility of the full-license hint and shop link.
	 */
	private int daysRemaining;
	private int numberOfUsers;

    /**
     * Company from the license, or null; null is shown as an empty string in the licensed-to text.
     */
    private String licencedTo = null;
    private String expirationDate;


    /**
     * Nothing is prepared from the workbench; all state is read when the contents are built.
     */
    public void init(IWorkbench workbench) {
    }

    /**
     * Controls fill grid cells in creation order, so moving a creation line moves the control to a
     * different cell or row. The page shows the license as it was read at the moment the contents
     * were built.
     */
    public Control createContents(Composite parent){
 	    License license = null;
 	    
 	    // read the current license  
 	    license = LicenseHelper.readLicense();
	     
	    // A null license leaves the fields at their defaults: null strings and zero counts.
	    if(license != null){
	        licencedTo = license.getCompany();
	        expirationDate = license.getExpiryDate();
	        daysRemaining = license.getRemainingDays();
	        numberOfUsers = license.getNumberOfUsers();
	    }
	    
        // Main panel - contains all other panels
        Composite pagePanel = new Composite(parent, SWT.NONE);
        GridLayout pageLayout = new GridLayout();
        pageLayout.marginWidth = 0;
        pagePanel.setLayout(pageLayout);

        // Two-column row with the product text on the left and the logo pushed to the right by
        // SWT.END.
        Composite productPanel = new Composite(pagePanel, SWT.NONE);
        GridLayout productPanelLayout = new GridLayout(2, false);
        productPanelLayout.marginWidth = 0;
        productPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        productPanel.setLayout(productPanelLayout);
        
        Composite productInfoPanel = new Composite(productPanel, SWT.NONE);
        GridLayout productInfoPanelLayout = new GridLayout();
        productInfoPanelLayout.marginWidth = 0;
        productInfoPanelLayout.verticalSpacing = 0;
        productInfoPanel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
        productInfoPanel.setLayout(productInfoPanelLayout);

        Label productInfo = new Label(productInfoPanel, SWT.NONE);
        // getProductInfo returns two lines, the name and the version, so a single label shows
        // both.
        productInfo.setText(getProductInfo());
      
        
        createWebLink(productInfoPanel, "<a>www.product.example</a>", "http://www.product.example");
        Label copyrightInfo = new Label(productInfoPanel, SWT.NONE);
        copyrightInfo.setText(getCopyrightInfo());

        Composite productLogoPanel = new Composite(productPanel, SWT.NONE);
        GridLayout productLogoPanelLayout = new GridLayout();
        productLogoPanelLayout.marginWidth = 0;
        productLogoPanel.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));
        productLogoPanel.setLayout(productLogoPanelLayout);
        
        Label productLogo = new Label(productLogoPanel, SWT.NONE);
        productLogo.setImage(CommonIcon.XSL_EASY_LOGO.getImage());

        // Registration panel 
        Group registrationGroup = new Group(pagePanel, SWT.NONE);
        registrationGroup.setText(CommonMessages.Licence_Registration);
        registrationGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout registrationGroupLayout = new GridLayout();
        registrationGroup.setLayout(registrationGroupLayout);

        // Two columns: a status label on the left, and an action button or the user count on the
        // right.
        Composite licensePanel = new Composite(registrationGroup, SWT.NONE);
        GridLayout licensePanelLayout = new GridLayout(2, false);
        licensePanelLayout.marginWidth = 0;
        licensePanelLayout.verticalSpacing = 0;
        licensePanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        licensePanel.setLayout(licensePanelLayout);

        
        // valid license
        if(license != null && license.isLicenseValid()){
    		// MessageFormat fills the placeholder with the company, or with an empty string when
    		// the license had none.
    		Label licensedTo = new Label(licensePanel, SWT.NONE);
    		licensedTo.setText(
    		        MessageFormat.format(
    		        CommonMessages.MainPreferencePage_LicensedTo, 
    		        licencedTo == null ? "" : licencedTo));
    			
            // Not an infinite license
    		if(!license.isInfinity()){
    		    
    		    // Change license key button
    			Button changeLicenseKeyButton = new Button(licensePanel, SWT.PUSH);
    		    changeLicenseKeyButton.setText(CommonMessages.MainPreferencePage_ChangeLicenseKey);
    		    changeLicenseKeyButton.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));

    		    // After open() returns, a valid registration closes the whole preference dialog.
    		    // The container check skips the close when the page is not hosted in a container,
    		    // and the cast expects the container to be a PreferenceDialog.
    		    changeLicenseKeyButton.addSelectionListener(new SelectionAdapter() {
    		        public void widgetSelected(SelectionEvent e) {
    		        	// show the change registration dialog
    		            RegistrationDialog dialog = new RegistrationDialog(XSLEasy.getActiveWorkbenchShell(), "");
    		            dialog.open();

    		            // close the Preference Dialog if the licence is valid
    		            if(dialog.isLicenceValid())
    		            {
    		            	if (getContainer() != null)
    		            		((PreferenceDialog) getContainer()).close();
    		            }
    		        }
    		    });
    		    
    		    
    		    // license expiration info
    			Label licenseExpiration = new Label(registrationGroup, SWT.NONE);
                // The label is placed in registrationGroup, which has one column, so it gets its
                // own row below the license panel. Its text stays empty unless the license is
                // expired or within 21 days of expiry.
                if(!license.isExpired()){
        			// Example: daysRemaining 21 shows the warning with the date and the count,
        			// while 22 leaves the label blank. When expirationDate is null, both arguments
        			// become empty strings.
        			if(daysRemaining <= 21){
        				licenseExpiration.setText(MessageFormat.format(
        				        CommonMessages.MainPreferencePage_LicenseExpiration,
        				        expirationDate == null ? "" : expirationDate,
        						expirationDate == null ? ""  : daysRemaining));
        			}
    			}
                else{
    				licenseExpiration.setText(CommonMessages.RegistrationDialog_LicenceExpired);
    			}
    				
    			// Holds the full-license hint and the shop link side by side in two columns.
    			Composite fullLicenseInfoPanel = new Composite(registrationGroup, SWT.NONE);
        		GridLayout fullLicenseInfoPanelLayout = new GridLayout(2, false);
        		fullLicenseInfoPanelLayout.marginWidth = 0;
        		fullLicenseInfoPanel.setLayout(fullLicenseInfoPanelLayout);
        		fullLicenseInfoPanel.setLayoutData(new GridData());

        		Label fullLicenseInfo = new Label(fullLicenseInfoPanel, SWT.NONE);
        		fullLicenseInfo.setText(CommonMessages.MainPreferencePage_ObtainFullLicense);

                // Uses the same threshold as the warning above, since < 22 equals <= 21 for ints.
                // Example: at 21 days the hint and the shop link appear, and at 22 both are
                // created but hidden.
                fullLicenseInfo.setVisible(daysRemaining < 22);
        		
        		// shop link
        	    Link shopLink = new Link(fullLicenseInfoPanel, SWT.NONE);
        	    shopLink.setText("<a>" + CommonMessages.MainPreferencePage_VisitOurShop + "</a>" + ".");
        	    shopLink.addSelectionListener(new SelectionAdapter() {
        	        public void widgetSelected(SelectionEvent e) {
        				IWorkbenchBrowserSupport sup;
        				IWebBrowser browser;
        				try{
        					// Opens the shop URL from the message bundle in an internal browser
        					// editor. A failure to create the browser or to parse the URL is only
        					// printed, and nothing opens.
        					sup = PlatformUI.getWorkbench().getBrowserSupport();
        					browser = sup.createBrowser(IWorkbenchBrowserSupport.AS_EDITOR, "", null, null);
        					URL url = new URL(CommonMessages.Product_info_Shop_URL);
        					browser.openURL(url);
        				}catch(PartInitException pie){
        					pie.printStackTrace();
        				}catch(MalformedURLException mue){
        					mue.printStackTrace();
        				}
        	        }
        	    });
        	    shopLink.setVisible(daysRemaining < 22);
        		
        	    
            // on infinity licenses show the number of users
    		} else {
    			// This empty filler takes the second cell of the first row, next to the
    			// licensed-to text, so the user count starts on its own row.
    			new Label(licensePanel, SWT.NONE);
    			Label numberOfUsersLabel = new Label(licensePanel, SWT.NONE);
    			numberOfUsersLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
    			numberOfUsersLabel.setText(MessageFormat.format(
    			        CommonMessages.MainPreferencePage_NumberOfUsers, numberOfUsers));
    		}
        } 
        // no valid license found
        else {
		    // Reached both when no license was read and when the license read is not valid.
		    Label licensedTo = new Label(licensePanel, SWT.NONE);
		    licensedTo.setText(CommonMessages.MainPreferencePage_NoLicenseAvailable);
			licensedTo.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));

		    Button newLicense = new Button(licensePanel, SWT.PUSH);
		    newLicense.setText(CommonMessages.MainPreferencePage_NewLicense);
			newLicense.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));

		    // The workbench is handed to the wizard before the dialog is built. After the dialog
		    // returns, a wizard reporting a valid license closes the preference dialog.
		    newLicense.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		        		
		        	// initialize the license wizard
		        	LicenseWizard wizard = new LicenseWizard();
		        	
		        	// pass the workbench to the wizard
		        	wizard.init(XSLEasy.getActiveWorkbenchWindow()
		        			.getWorkbench(), null);
		        	
		        	// show the new license dialog
		        	WizardDialog dialog = new WizardDialog(XSLEasy
		        			.getActiveWorkbenchShell(), wizard);
		        	// create() builds the dialog's shell and wizard pages before open() shows
		        	// them.
		        	dialog.create();
		        	dialog.open();
		        	
		        	// close the Preference Dialog if the licence is valid
		            if(wizard.isValidLicense())
		            	((PreferenceDialog) getContainer()).close();
		        }
		    });
        }
	    
        
        // Panel for feedback info
        Composite feedbackPanel = new Composite(pagePanel, SWT.NONE);
        // The left column holds the address text and the web link; the right column holds the
        // stacked buttons.
        GridLayout feedbackPanelLayout = new GridLayout(2, false);
        feedbackPanelLayout.marginWidth = 0;
        feedbackPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        feedbackPanel.setLayout(feedbackPanelLayout);
        
        // left side of the panel
        Composite addressPanel = new Composite(feedbackPanel, SWT.NONE);
        GridLayout addressPanelLayout = new GridLayout();
        addressPanelLayout.marginWidth = 0;
        addressPanelLayout.verticalSpacing = 0;
        addressPanel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
        addressPanel.setLayout(addressPanelLayout);
        
        // address info text
        Label addressInfo = new Label(addressPanel, SWT.NONE);
        addressInfo.setText(getAddressInfo());

        // web information
        createWebLink(addressPanel, "   <a>www.vendor.example</a>", "http://www.vendor.example"); //$NON-NLS-1$ //$NON-NLS-2$

        // Right side of the panel
        Composite emailButtonsPanel = new Composite(feedbackPanel, SWT.NONE);
        GridLayout emailButtonsPanelLayout = new GridLayout();
        emailButtonsPanelLayout.marginWidth = 0;
        emailButtonsPanel.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));
        emailButtonsPanel.setLayout(emailButtonsPanelLayout);

        Button emailGeneralInfo = new Button(emailButtonsPanel, SWT.PUSH);
        // FILL_HORIZONTAL on each button gives all three buttons the full width of their column.
        emailGeneralInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        emailGeneralInfo.setText(CommonMessages.MainPreferencePage_EmailGeneralInfo);
        emailGeneralInfo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The subject text from the message bundle is appended as it is, and no body is
                // added.
                String mailto = "mailto:info@vendor.example?" +
                		"subject=" + CommonMessages.MainPreferencePage_XSLEasyInfoRequest;
                Program.launch(mailto);
            }
        });
        
        Button emailTechnicalSupport = new Button(emailButtonsPanel, SWT.PUSH);
        emailTechnicalSupport.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        emailTechnicalSupport.setText(CommonMessages.MainPreferencePage_EmailTechnicalSupport + "   "); //$NON-NLS-1$
        emailTechnicalSupport.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The body carries the getPlatformInfo output, whose %0A separators become line
                // breaks in the mail program. Program.launch hands the URI to whatever the
                // operating system has registered for mailto.
                String mailto = "mailto:support@vendor.example?" +
                		"subject=" + CommonMessages.MainPreferencePage_XSLEasySupportRequest + "&" +
                		"body=" + getPlatformInfo();
                Program.launch(mailto);
            }
        });

        Button changeLogButton = new Button(emailButtonsPanel, SWT.PUSH);
        changeLogButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        changeLogButton.setText("Changelog..."); //$NON-NLS-1$
        changeLogButton.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            new ChangeLogDialog(XSLEasy.getActiveWorkbenchShell(), getProductInfo(), getCopyrightInfo())
                .open();
          }
        });

        // Hides the JFace Restore Defaults and Apply buttons, because this page stores no
        // preferences.
        noDefaultAndApplyButton();
        return pagePanel;
    }

    
    /**
     * Creates a Link from the given markup; only the text inside <a> is clickable, and a click
     * opens spec in the workbench's external browser. Errors are printed and nothing else happens.
     * Callers here ignore the returned link.
     */
    private Link createWebLink(Composite composite, String text, final String spec) {
        Link link = new Link(composite, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                IWebBrowser browser;
                try{
                    browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
                    URL url = new URL(spec);
                    browser.openURL(url);
                }catch(PartInitException pie){
                    pie.printStackTrace();
                }catch(MalformedURLException mue){
                    mue.printStackTrace();
                }
            }
        });
        return link;
    }
    
        
    // editor product name and version
    String getProductInfo() {
        // 250 is only the initial buffer capacity, and the writer grows as needed.
        StringWriter stringWriter = new StringWriter(250);
        PrintWriter writer = new PrintWriter(stringWriter);
        writer.println(CommonMessages.Editor_Name_Long);
        // The version comes from the Bundle-Version header of the de.lanritro.xe bundle, so it
        // follows the installed plug-in.
        writer.println(MessageFormat.format(
                CommonMessages.MainPreferencePage_Version, 
                Platform.getBundle("de.lanritro.xe").getHeaders().get(Constants.BUNDLE_VERSION))); //$NON-NLS-1$
        return stringWriter.toString();
    }

    
    // product copyright
    String getCopyrightInfo() {
        StringWriter stringWriter = new StringWriter(250);
        PrintWriter writer = new PrintWriter(stringWriter);
        writer.println(); 
        writer.println(MessageFormat.format(
                CommonMessages.MainPreferencePage_Copyright,
                CommonMessages.Product_info_Product_Year,
                CommonMessages.Product_info_Company_Name));
        return stringWriter.toString();
    }
    
    
    // company address
    private String getAddressInfo() {
        StringWriter stringWriter = new StringWriter(250);
        PrintWriter writer = new PrintWriter(stringWriter);
        // The output is the feedback line, a blank line, then indented address, phone and fax
        // lines; println ends each with the platform line separator.
        writer.println(CommonMessages.MainPreferencePage_PleaseSendAllFeedbackTo);
        writer.println();
        writer.println("   Example Vendor"); //$NON-NLS-1$
        writer.println("   Sample Street 1"); //$NON-NLS-1$
        writer.println("   00000 Sample City"); //$NON-NLS-1$
        writer.println("   " + CommonMessages.MainPreferencePage_Phone + ": " + "+00 (0)0000 / 00 000-0"); //$NON-NLS-1$ //$NON-NLS-2$
        writer.println("   " + CommonMessages.MainPreferencePage_Fax + ": " + "+00 (0)0000 / 00 000-199"); //$NON-NLS-1$ //$NON-NLS-2$
        return stringWriter.toString();
    }
    

    // product and platform information for support requests
    String getPlatformInfo() {
        StringWriter stringWriter = new StringWriter(250);
        PrintWriter writer = new PrintWriter(stringWriter);
        // Uses print rather than println, so fields are separated only by NEXT_LINE, for example
        // "Product: name%0AProduct Version: 1.2.3%0A...", all on one line for the mailto body.
        writer.print(CommonMessages.MainPreferencePage_Product + ": " + CommonMessages.Editor_Name_Long + NEXT_LINE);
        writer.print(CommonMessages.MainPreferencePage_ProductVersion + ": " + 
        		Platform.getBundle("de.lanritro.xe").getHeaders().get(Constants.BUNDLE_VERSION) + NEXT_LINE); //$NON-NLS-1$
        // getEclipseVersion never returns null. getEclipseBuildID may give the Unknown message, or
        // null, which the concatenation prints as "null".
        writer.print(CommonMessages.MainPreferencePage_EclipseVersion + ": " + getEclipseVersion() + NEXT_LINE); //$NON-NLS-1$ //$NON-NLS-2$
        writer.print(CommonMessages.MainPreferencePage_EclipseBuildID + ": " + getEclipseBuildID() + NEXT_LINE); //$NON-NLS-1$ //$NON-NLS-2$
        writer.print(CommonMessages.MainPreferencePage_IDEName + ": " + Platform.getProduct().getName() + NEXT_LINE);//$NON-NLS-1$  //$NON-NLS-2$
        writer.print(CommonMessages.MainPreferencePage_IDEVersion + ": " + //$NON-NLS-1$
        		getVersion(Platform.getProduct().getDefiningBundle().getSymbolicName()) + NEXT_LINE); //$NON-NLS-1$
        writer.print(CommonMessages.MainPreferencePage_IDENL + ": " + Platform.getNL() + NEXT_LINE);//$NON-NLS-1$ //$NON-NLS-2$
        writer.print(CommonMessages.MainPreferencePage_OSName + ": " + System.getProperty(OS_NAME) + NEXT_LINE);//$NON-NLS-1$
        writer.print(CommonMessages.MainPreferencePage_OSArchitecture + ": " + Platform.getOSArch() + NEXT_LINE);//$NON-NLS-1$ //$NON-NLS-2$
        writer.print(CommonMessages.MainPreferencePage_OSVersion + ": " + System.getProperty(OS_VERSION) + NEXT_LINE);//$NON-NLS-1$ //$NON-NLS-2$
        return stringWriter.toString();
    }
    

    /**
     * Starts from the version of the core runtime bundle, may replace it with the JDT UI version,
     * and adds the build ID as qualifier when none is present.
     */
    private Version getEclipseVersion() {
        Version eclipseVersion = null;
        try {
            eclipseVersion = getVersion("org.eclipse.core.runtime"); //$NON-NLS-1$

            // if the runtime reports 3.3, prefer the jdt ui version when that is 3.4
            if ((eclipseVersion.getMajor() == 3) && (eclipseVersion.getMinor() == 3)) {
                // Example: runtime 3.3.0 with jdt.ui 3.4.1 yields 3.4.1, while runtime 3.3.0 with
                // jdt.ui 3.3.2 stays at 3.3.0.
                Version pluginversionidentifier = getVersion("org.eclipse.jdt.ui"); //$NON-NLS-1$
                if ((pluginversionidentifier.getMajor() == 3) && (pluginversionidentifier.getMinor() == 4)) {
                    eclipseVersion = pluginversionidentifier;
                }
            }

            // An empty qualifier is replaced by "v" plus the build ID, so 3.4.1 with build ID
            // "abc" becomes 3.4.1.vabc.
            if (eclipseVersion.getQualifier().length() == 0) {
                eclipseVersion = new Version(eclipseVersion.getMajor(), eclipseVersion.getMinor(),
                        eclipseVersion.getMicro(), "v" + getEclipseBuildID()); //$NON-NLS-1$
            }
        } catch (Exception exception) {
        	// Any exception is logged, including one raised when getVersion returned null for a
        	// missing bundle, and the method falls through to the zero version.
        	XSLEasy.logException(exception);
        }

        // Guarantees a non-null result: 0.0.0 when nothing could be read.
        if (eclipseVersion == null) {
            eclipseVersion = new Version(0, 0, 0);
        }

        return eclipseVersion;
    }


    // the build ID is the "0=" entry of about.mappings in org.eclipse.jdt
    private String getEclipseBuildID(){
        // Returns the Unknown message when the bundle or its about.mappings entry is missing.
        // Otherwise it returns the text after "0=" on the first matching line, so "0=abc" gives
        // "abc", or null when no line matches or reading fails.
        URL url = getURL("org.eclipse.jdt", "about.mappings"); //$NON-NLS-1$ //$NON-NLS-2$
        if (url == null)
            return CommonMessages.MainPreferencePage_Unknown;

        InputStream is = null;
        LineNumberReader lnr = null;
        try {
            is = url.openStream();
            lnr = new LineNumberReader(new InputStreamReader(is));

            String line;
            // readLine strips line terminators, so the substring holds only the value.
            while ((line = lnr.readLine()) != null) {
                if (line.startsWith("0=")) { //$NON-NLS-1$
                    return line.substring(2);
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }finally{
            // The return inside the loop still runs this block first, closing the stream that the
            // reader wraps.
            if(is != null) try{
                is.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    
    /**
     * Returns null when the bundle is not installed. Otherwise it parses the bundle's
     * Bundle-Version header with the OSGi Version class.
     */
    private Version getVersion(String pluginId) {
        Bundle bundle = Platform.getBundle(pluginId);
        if(bundle == null)
            return null;
        String version = bundle.getHeaders().get(Constants.BUNDLE_VERSION);
        return new Version(version);
    }

    
    /**
     * Returns null for null arguments or an absent bundle; getEntry itself returns null when the
     * path is not in the bundle.
     */
    private URL getURL(String pluginId, String relativePath) {
        if (pluginId == null || relativePath == null){
            return null;
        }
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle != null){
            return bundle.getEntry(relativePath);
        }
        return null;
    }
}
