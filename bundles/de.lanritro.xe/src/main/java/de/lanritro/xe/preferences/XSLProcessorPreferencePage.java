/*
 * Shows a preference page with two radio buttons that choose between the JVM's default XSLT
 * transformer and Saxon, backed by the common plug-in's preference store. The constructor binds
 * the store and registers defaults, and createContents builds the controls from the stored values.
 * performDefaults resets the radios from the defaults, and performOk writes both flags back. No
 * field editors are involved; the page reads and writes the store directly.
 */
package de.lanritro.xe.preferences;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.lang.CommonMessages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for selecting the XSLT processor. The choice is
 * stored in the preference store of the common plug-in.
 */

public class XSLProcessorPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * Created in createLocalProcessorBar, so they are null until the contents exist;
	 * performDefaults and performOk dereference them.
	 */
	private Button defaultProcessorRadioLocal;
	private Button saxonProcessorRadioLocal;
	
	public static final String ID = "de.lanritro.xe.preferences.xslProcessorPreferencePage";
	
	/**
	 * Preference keys; DEFAULT_PROCESSOR_LOCAL and SAXON_PROCESSOR hold the two radio states as
	 * separate booleans.
	 */
	public static final String XML_INPUT_LOCAL_FLAG = "XMLInputLocal_Flag";
	public static final String SAXON_PROCESSOR = "SaxonProcessor";
	public static final String DEFAULT_PROCESSOR_LOCAL = "DefaultProcessorLocal";
		
	public XSLProcessorPreferencePage() {
		super(GRID);
		
		// Defaults must be registered before the controls read the store. Otherwise unset keys
		// read as false and neither radio would start selected.
		setPreferenceStore(CommonActivator.getDefault().getPreferenceStore());
		initPrefStore(getPreferenceStore());
	}
	
	protected Control createContents(Composite parent) {

		Composite localPageMain = new Composite(parent, SWT.NONE);

		// The grid has four columns, but every control spans all four, so each control sits on its
		// own row.
		GridLayout layout = new GridLayout(4, false);
		localPageMain.setLayout(layout);
		
		createLocalProcessorBar(localPageMain);

		return localPageMain;
	}

	/**
	 * No field editors are used; the controls are built in createContents.
	 */
	protected void createFieldEditors() {	
	}
	
	private void createLocalProcessorBar(Composite parent){
		
		// get the preference store 
		IPreferenceStore store = getPreferenceStore();
		
		// set the processor label
		Label xslProcessorLabel = new Label(parent, SWT.NONE);
		xslProcessorLabel.setText(CommonMessages.MappingConfigDialog_xslProcessorLabel_text + ":"); //$NON-NLS-1$  
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		xslProcessorLabel.setLayoutData(gd);

		// detect the default XSL Transformer processor
		String defaultXSLProcessor = System.getProperty(TRANSFORMER_FACTORY);
		
		// create the radio button for the default XSLT Processor and restore its setting
		defaultProcessorRadioLocal = new Button(parent, SWT.RADIO);
		String processor = CommonMessages.MappingConfigDialog_processor_text;
		// The label names the class from the TransformerFactory system property, or the Xalan
		// class when the property is unset, giving "<processor text>
		// (org.apache.xalan.processor.TransformerFactoryImpl)".
		String processorImpl = defaultXSLProcessor != null ? defaultXSLProcessor : XALAN_TRANSFORMER;
		processor += " (" + processorImpl + ")";
		defaultProcessorRadioLocal.setText(processor); //$NON-NLS-1$
		
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		defaultProcessorRadioLocal.setLayoutData(gd);
		// SWT radios that share a parent are mutually exclusive on user clicks; the stored flags
		// only set the initial selection.
		defaultProcessorRadioLocal.setSelection(store.getBoolean(XSLProcessorPreferencePage.DEFAULT_PROCESSOR_LOCAL));
		
		// create the radio button for the Saxon Processor and restore its setting
		saxonProcessorRadioLocal = new Button(parent, SWT.RADIO);
		saxonProcessorRadioLocal.setText("Saxon (net.sf.saxon.TransformerFactoryImpl)"); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		saxonProcessorRadioLocal.setLayoutData(gd);
		saxonProcessorRadioLocal.setSelection(store.getBoolean(XSLProcessorPreferencePage.SAXON_PROCESSOR));
	}

	public void init(IWorkbench workbench) {
	}

	// transformer factory names
	private static final String SAXON_TRANSFORMER = "net.sf.saxon.TransformerFactoryImpl";
	
	private static final String XALAN_TRANSFORMER = "org.apache.xalan.processor.TransformerFactoryImpl";
	private static final String TRANSFORMER_FACTORY = "javax.xml.transform.TransformerFactory";
	
	// default preferences
	private void initPrefStore(IPreferenceStore preferenceStore) {
		// Registered defaults: the default processor is on and Saxon is off. XML_INPUT_LOCAL_FLAG
		// gets an integer default of 0 that this class never reads.
		preferenceStore.setDefault(XML_INPUT_LOCAL_FLAG, 0);
		preferenceStore.setDefault(SAXON_PROCESSOR, false);
		preferenceStore.setDefault(DEFAULT_PROCESSOR_LOCAL, true);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {

		IPreferenceStore store = getPreferenceStore();

		// Only the Saxon default is consulted, and the default-processor radio takes its inverse,
		// so with the registered defaults the default processor ends up selected.
		boolean isUseSaxon = store.getDefaultBoolean(SAXON_PROCESSOR);

		defaultProcessorRadioLocal.setSelection(!isUseSaxon);
		saxonProcessorRadioLocal.setSelection(isUseSaxon);

		super.performDefaults();
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {

		IPreferenceStore store = getPreferenceStore();

		// Each radio state is stored under its own key, and returning true lets the dialog accept
		// the change.
		store.setValue(SAXON_PROCESSOR, saxonProcessorRadioLocal.getSelection());
		store.setValue(DEFAULT_PROCESSOR_LOCAL, defaultProcessorRadioLocal.getSelection());
		
		return true;
	}

}
