/*
 * Builds the editor's connection section. Its four text fields copy every edit of the JDBC URL,
 * driver class, login and password straight into the adapter's connection info and mark the editor
 * dirty. A test-connection action is shared by the section toolbar and a hyperlink in the section.
 * It calls testConnection on that connection info, shows a success or error dialog and then passes
 * the outcome as a ConnectionTestEvent to the listeners kept in support. init creates that action
 * before calling super.init, and createToolBar and the hyperlink both rely on it existing.
 */
package de.lanritro.xe.adapter.db.ui;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.db.ConnectionResult;
import de.lanritro.xe.adapter.db.ConnectionResultHolder;
import de.lanritro.xe.adapter.db.DBReaderAdapter;
import de.lanritro.xe.adapter.db.DatabaseAdapter;
import de.lanritro.xe.adapter.db.DriverClassNotFoundException;
import de.lanritro.xe.adapter.db.event.ConnectionTestEvent;
import de.lanritro.xe.adapter.db.event.ConnectionTestEventListener;
import de.lanritro.xe.adapter.db.event.ConnectionTestEventSupport;
import de.lanritro.xe.adapter.db.msg.Messages;
import de.lanritro.xe.adapter.ui.AdapterEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * the connection section (provider) of the db adapter editor
 */
public class ConnectionModule extends DatabaseAdapterModule<DatabaseAdapter> {

	/**
	 * Listener list for test outcomes; it is filled through registerConnectionTestEventListener
	 * and read only when TestConnectionAction.run fires an event.
	 */
	final ConnectionTestEventSupport support = new ConnectionTestEventSupport();

	// swt bot tests
	private final String SWTBOT_DATABASE_URL_ID = "de.lanritro.xe.adapter.db.databaseURLText";
	/**
	 * These values are stored under the SWTBot widget key so UI tests can look the controls up;
	 * changing one breaks any lookup that uses the old id.
	 */
	private final String SWTBOT_DRIVERCLASS_ID = "de.lanritro.xe.adapter.db.driverClassText";
	private final String SWTBOT_LOGIN_NAME_ID = "de.lanritro.xe.adapter.db.loginNameText";
	private final String SWTBOT_LOGIN_PW_ID = "de.lanritro.xe.adapter.db.loginPasswordText";
	private final String SWTBOT_TEST_CONNECTION_ID = "de.lanritro.xe.adapter.db.testConnectionHyperlink";


	/**
	 * Created in init and shared by the section toolbar, the hyperlink and
	 * contributeToFormToolBar, so all three run the same test.
	 */
	Action testConnectionAction;
	private ImageHyperlink testConnectionHyperlink;

	public ConnectionModule(DBReaderAdapter p_Adapter, FormToolkit p_Toolkit, ScrolledForm p_Form,
			AdapterEditor p_AdapterEditor, int p_ExpandableCompositeStyle) {
		super(p_Adapter, p_Toolkit, p_Form, p_AdapterEditor, p_ExpandableCompositeStyle);

	}



	/**
	 * add the test connection action to the form
	 */
	protected void contributeToFormToolBar() {
		// Puts the test action on the whole form's toolbar as well; update(true) forces the
		// toolbar to rebuild its items so the new entry appears.
		getForm().getToolBarManager().add(testConnectionAction);
		getForm().getToolBarManager().update(true);
	}
	/**
	 * Builds the titled, described section on the form body; TableWrapData FILL with
	 * grabHorizontal stretches it across the body, whose layout is a TableWrapLayout.
	 */
	private Section createConnectionSection(int style) {
		Section connectionSection = getToolkit().createSection(getForm().getBody(), style);
		connectionSection.setText(Messages.ConnectionModule_connection);
		connectionSection.setDescription(Messages.ConnectionModule_enter_db_connection_param);
		TableWrapData td = new TableWrapData();
		td.align = TableWrapData.FILL;
		td.grabHorizontal = true;
		connectionSection.setLayoutData(td);
		connectionSection.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Collapsing or expanding changes the section's height, so the form is reflowed to
				// move the sections below it and to resize the scroll area.
				getForm().reflow(false);
			}
		});
		return connectionSection;
	}

	/**
	 * creates the GUI elements for database URL, driver class, login-name and password
	 * @param connectionSectionComposite
	 */
	private void createInputFields(Composite connectionSectionComposite) {

		// One GridData that fills horizontally but not vertically is handed to every field created
		// below.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		final Text databaseURLText = createTextWithLabel(connectionSectionComposite, SWT.SINGLE, gd,
				Messages.DatabaseReadEditor_database_URL);
		databaseURLText.setData("org.eclipse.swtbot.widget.key", SWTBOT_DATABASE_URL_ID);
		String jdbcUrl = this.getAdapter().getConnectionInfo().getJdbcUrl();
		// An empty URL is shown as the prefix jdbc: as a starting point. Each listener is added
		// only after the initial text is set, so loading neither marks the editor dirty nor writes
		// this prefix back until the user edits.
		databaseURLText.setText( jdbcUrl.length() == 0 ? "jdbc:" : jdbcUrl );
		databaseURLText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke copies the whole field text into the connection info, so the
				// model always matches what the field shows.
				getAdapter().getConnectionInfo().setJdbcUrl(databaseURLText.getText());
				markDirty();
			}
		});

		final Text driverClassText = createTextWithLabel(connectionSectionComposite, SWT.SINGLE, gd,
				Messages.DatabaseReadEditor_driver_class);
		driverClassText.setData("org.eclipse.swtbot.widget.key",SWTBOT_DRIVERCLASS_ID);
		driverClassText.setText(this.getAdapter().getConnectionInfo().getDriverClass());
		driverClassText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getAdapter().getConnectionInfo().setDriverClass(driverClassText.getText());
				markDirty();
			}
		});

		final Text loginNameText = createTextWithLabel(connectionSectionComposite, SWT.SINGLE, gd,
				Messages.DatabaseReadEditor_login);
		loginNameText.setData("org.eclipse.swtbot.widget.key", SWTBOT_LOGIN_NAME_ID);
		loginNameText.setText(this.getAdapter().getConnectionInfo().getUsername());
		loginNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getAdapter().getConnectionInfo().setUsername(loginNameText.getText());
				markDirty();
			}
		});

		// SWT.PASSWORD masks the characters only on screen; setPassword below still receives the
		// unmasked text.
		final Text loginPasswordText = createTextWithLabel(connectionSectionComposite, SWT.PASSWORD | SWT.SINGLE, gd,
				Messages.DatabaseReadEditor_password);
		loginPasswordText.setData("org.eclipse.swtbot.widget.key", SWTBOT_LOGIN_PW_ID);
		loginPasswordText.setText(this.getAdapter().getConnectionInfo().getPassword());
		loginPasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getAdapter().getConnectionInfo().setPassword(loginPasswordText.getText());
				markDirty();
			}
		});
	}



	protected Section createSection(int p_expandableCompositeStyle) {

		Section connectionSection = createConnectionSection(p_expandableCompositeStyle);

		Composite connectionSectionComposite =getToolkit().createComposite(connectionSection);
		// Two columns; the test hyperlink spans both, so it takes a row of its own.
		GridLayout sectionLayout = new GridLayout(2,false);
		connectionSectionComposite.setLayout(sectionLayout);
		connectionSection.setClient(connectionSectionComposite);

		// Fields are created before the hyperlink so they sit above it in the grid; the toolbar is
		// added last, once the section and its client exist.
		createInputFields(connectionSectionComposite);

		createTestConnectionHyperlink(connectionSectionComposite);


		createToolBar(connectionSection);

		return connectionSection;
	}


	/**
	 * hyperlink to test the connection
	 * @param connectionSectionComposite
	 */
	private void createTestConnectionHyperlink(Composite connectionSectionComposite) {
		// test connection link
		testConnectionHyperlink = getToolkit().createImageHyperlink(
				connectionSectionComposite, SWT.WRAP);
		testConnectionHyperlink.setData("org.eclipse.swtbot.widget.key", SWTBOT_TEST_CONNECTION_ID);
		GridData hyperlinkLayout = new GridData();
		hyperlinkLayout.horizontalSpan = 2;
		testConnectionHyperlink.setText(Messages.DatabaseReadEditor_test_connection);
		testConnectionHyperlink.setImage(CommonIcon.RUN_ENABLE.getImage());
		testConnectionHyperlink.setLayoutData(hyperlinkLayout);
		testConnectionHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent e) {
				// The link runs the same action object as the toolbar button rather than keeping
				// its own copy of the test logic.
				testConnectionAction.run();
			};
		});
	}




	@Override
	protected void createToolBar(Section section) {
		// The superclass sets up the toolbar first, and the test action is then appended to it.
		super.createToolBar(section);
		getToolBarManager().add(testConnectionAction);
		getToolBarManager().update(true);
	};
	
	@Override
	protected void init() {
		// Assigned before super.init so that, if the superclass init builds the section,
		// createToolBar and the hyperlink find the action instead of null.
		testConnectionAction = new TestConnectionAction();
		super.init();
	}


	// EVENTS


	public void registerConnectionTestEventListener(ConnectionTestEventListener l) {
		// Listeners added here are told of every later test outcome; a listener registered twice
		// is kept only once.
		support.registerConnectionTestListener(l);
	}

	public void unregisterConnectionTestEventListener(ConnectionTestEventListener l) {
		support.unregisterConnectionTestListener(l);
	}



	// ACTIONS
	private class TestConnectionAction extends Action {
		/**
		 * Sets icons for the enabled and disabled states plus the tooltip; no label text is set
		 * here.
		 */
		protected TestConnectionAction() {
			this.setImageDescriptor(CommonIcon.RUN_ENABLE.getImageDescriptor());
			this.setDisabledImageDescriptor(CommonIcon.RUN_DISABLE.getImageDescriptor());
			this.setToolTipText(Messages.DatabaseReadEditor_test_connection);
		};

		@Override
		public void run() {
			// testConnection reports failure through the returned holder rather than by throwing;
			// for any result other than OK, the holder's exception supplies the message.
			ConnectionResultHolder result = getAdapter().getConnectionInfo().testConnection();
			if (result.getResult().equals(ConnectionResult.OK)) {
				CommonActivator.openInformation(
						getForm().getShell(),
						Messages.DatabaseReadEditor_test_successful,
						Messages.DatabaseReadEditor_test_successful
						);
				// Listeners are notified only after the dialog call returns, with true for
				// success.
				support.fireConnectionTestEvent(new ConnectionTestEvent(true));
			} else {
				Exception e = result.getException();
				String errorMessage = e.getMessage();
				if (e instanceof DriverClassNotFoundException) {
					// For a missing driver class, a hint is appended to the exception message:
					// message M becomes M immediately followed by the hint text.
					errorMessage = errorMessage + Messages.Module_make_sure_correct_driver_available;
				}
				CommonActivator.openError(getForm().getShell(),
						Messages.DatabaseReadEditor_test_failed, errorMessage);
				// The failure is logged as well as shown, and then listeners receive false.
				XSLEasy.logException(e);
				support.fireConnectionTestEvent(new ConnectionTestEvent(false));
			}
		}
	}

}
