package de.lanritro.xe.launcher;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for a name and a value, e.g. a stylesheet parameter. OK is enabled only while the
 * name is not blank.
 */
public class NameValuePairDialog extends Dialog {

	private final String title;
	private final String[] fieldLabels;
	private final String[] initialValues;
	private String[] nameValuePair;
	private Text nameText;
	private Text valueText;

	/**
	 * @param shell parent shell
	 * @param title dialog title
	 * @param fieldLabels labels of the name and the value field
	 * @param initialValues initial name and value
	 */
	public NameValuePairDialog(Shell shell, String title, String[] fieldLabels, String[] initialValues) {
		super(shell);
		this.title = title;
		this.fieldLabels = fieldLabels;
		this.initialValues = initialValues;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(2, false));
		nameText = createField(comp, fieldLabels[0], initialValues[0]);
		valueText = createField(comp, fieldLabels[1], initialValues[1]);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		return comp;
	}

	private Text createField(Composite comp, String label, String value) {
		new Label(comp, SWT.NONE).setText(label + ":"); //$NON-NLS-1$
		Text text = new Text(comp, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		text.setLayoutData(gd);
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		return text;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateButtons();
	}

	void updateButtons() {
		getButton(IDialogConstants.OK_ID).setEnabled(nameText.getText().trim().length() > 0);
	}

	@Override
	protected void okPressed() {
		nameValuePair = new String[] { nameText.getText().trim(), valueText.getText() };
		super.okPressed();
	}

	/**
	 * @return the name and the value entered, or null if the dialog was cancelled
	 */
	public String[] getNameValuePair() {
		return nameValuePair;
	}
}
