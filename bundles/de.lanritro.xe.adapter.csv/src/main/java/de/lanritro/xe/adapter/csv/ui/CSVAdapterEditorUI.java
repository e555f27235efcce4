/*
 * Builds an SWT editor page that shows the CSV adapter's parameters as a filterable table with
 * three columns (name, editable value, user comment) and a details group for the selected row. The
 * parameter list comes from a bundled definition.xml, which is copied once into an in-memory
 * working copy. loadData lays the adapter's saved values and comments over that copy, and
 * updateTable rebuilds the rows from it. Value and comment edits pass through handleValueChanged
 * or handleCommentChanged, which update the working copy, push the change into the adapter and
 * mark the editor dirty. init must run before createUI, because building the UI reads the adapter.
 * save writes the adapter's configuration back into the element that was given to init.
 */
package de.lanritro.xe.adapter.csv.ui;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.Utils;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.adapter.csv.CSVAdapter;
import de.lanritro.xe.adapter.csv.img.CSVAdapterIcon;
import de.lanritro.xe.adapter.ui.AdapterEditor;
import de.lanritro.xe.adapter.ui.AdapterEditorUI;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Each row keeps its state in TableItem data. "name" holds the parameter's name attribute, which
 * is used for every lookup. "iXname" holds the label shown in column 0 and "comment" holds the
 * definition's description text. "default_value" and "optional" are stored as well.
 */
public class CSVAdapterEditorUI implements AdapterEditorUI {
	/**
	 * A row's icon also serves as its status: isCorrect and isValid read it back, comparing it
	 * with these fields.
	 */
	private final Image PARAM_MAN = CSVAdapterIcon.PARAM_MAN.getImage();
	private final Image PARAM_MAN_ERR = CSVAdapterIcon.PARAM_MAN_ERR.getImage();
	private final Image PARAM_MAN_WRN = CSVAdapterIcon.PARAM_MAN_WRN.getImage();
	private final Image PARAM_OPT = CSVAdapterIcon.PARAM_OPT.getImage();
	private final Image PARAM_OPT_ERR = CSVAdapterIcon.PARAM_OPT_ERR.getImage();


	private Label parameterDescription;
	private Label parameterName;
	Text filter;
	Table table;
	Button resetParam;
	/**
	 * The working copy of the definition's parameters, built on first use by getParameters. Values
	 * and comments are written into it and the table is rebuilt from it.
	 */
	private Element parametersFromDefinition;
	private CSVAdapter adapter;

	private Element container;
	private AdapterEditor adapterEditor;

	/**
	 * Holds two editors per row, the value editor first and then the comment editor, in row order.
	 * updateTable disposes them and empties the list on every rebuild.
	 */
	private final List<TableEditor> tableEditors = new ArrayList<TableEditor>();



	/**
	 * The match ignores case and a null value never matches. An empty filter text matches any
	 * non-null value, so clearing the filter shows every parameter that has a value, iXname or
	 * name.
	 */
	private boolean contains(String value, String text) {
		if(value == null || !value.toLowerCase().contains(text.toLowerCase())) {
			return false;
		}
		return true;
	}

	/**
	 * Adds a group spanning the full row that shows an icon, the adapter type and a fixed
	 * description, and returns the parent that was passed in.
	 */
	private Composite createAdapterGroup(Composite parent) {
		Group adapterGroup = new Group(parent, SWT.NONE);
		adapterGroup.setText(CommonMessages.AdapterEditor_adapter);
		adapterGroup.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 4;
		adapterGroup.setLayoutData(gridData);

		Label adapterIconLabel = new Label(adapterGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		gridData.verticalSpan = 3;
		adapterIconLabel.setLayoutData(gridData);

		Label typeLabel = new Label(adapterGroup, SWT.NONE);
		typeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		typeLabel.setText("Type : ");

		Label adapterType = new Label(adapterGroup, SWT.NONE);
		adapterType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		adapterType.setText("CSV Adapter");
		adapterType.setFont(CommonActivator.initFont(adapterType.getFont().getFontData()[0].getName(), 10, SWT.BOLD));

		Label descLabel = new Label(adapterGroup, SWT.NONE);
		descLabel.setText(CommonMessages.DESCRIPTION + " : ");
		descLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		Label adapterDescription = new Label(adapterGroup, SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		adapterDescription.setLayoutData(gridData);
		adapterDescription.setText("This Adapter converts CSV files to XML. It can also convert XML to a CSV text file, if the XML document has an adapter-specific structure.");

		// The icon is looked up in the shared registry under the type text plus ".png", and the
		// large generic adapter icon is used when no such image is registered.
		ImageRegistry imageRegistry = CommonActivator.getDefault().getImageRegistry();
		String adapterImageName = adapterType.getText() + ".png";
		Image img = imageRegistry.get(adapterImageName);
		adapterIconLabel.setImage(img != null ? img : CommonIcon.FUNC_ADPTR_ICON_LARGE.getImage());

		return parent;
	}


	/**
	 * Boolean.parseBoolean turns anything other than "true", in any case, into an unchecked box.
	 * This row gets no icon here; updateTable sets it right after this returns.
	 */
	private TableItem createCheckBoxItem(final String id, String name, String value, final String defaultValue, String comment, final int index) {
		final TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, name);
		tableItem.setData("name", id);
		tableItem.setData("default_value", defaultValue);

		final Button valueCheckBox = new Button(table, SWT.CHECK);
		valueCheckBox.setSelection(Boolean.parseBoolean(value));
		// The raw string is stored at creation. During a reset rebuild this string is the default,
		// so this call is how the default reaches the adapter.
		handleValueChanged(id, value);

		valueCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleValueChanged(id, String.valueOf(valueCheckBox.getSelection()));
				updateImage(tableItem, String.valueOf(valueCheckBox.getSelection()), null);
				// The click is routed through handlePropertySelected as if the row itself were
				// picked. The captured index stays valid only until the next rebuild, which
				// recreates the listeners anyway.
				e.data = table.getItem(index);
				table.select(index);
				handlePropertySelected(e);
			}
		});

		TableEditor valueEditor = new TableEditor(table);
		valueEditor.setEditor(valueCheckBox, tableItem, 1);
		valueEditor.grabHorizontal = true;
		valueEditor.horizontalAlignment = SWT.LEFT;
		// The value editor is registered before the comment editor, so the handlers below, which
		// take the first editor of a row from this list, find the value control.
		tableEditors.add(valueEditor);
		createCommentField(index, tableItem, comment);

		return tableItem;
	}


	/**
	 * Puts an editable text field in column 2 of the row and ties its edits to the parameter whose
	 * name is stored in the row's "name" data. That data must be set before this is called.
	 */
	private void createCommentField(final int itemIndex, final TableItem tableItem, String comment) {
		final Text commentField = new Text(table, SWT.NONE);
		final String name = (String)tableItem.getData("name");
		// The text is set before the modify listener is added, so filling the field does not call
		// handleCommentChanged.
		commentField.setText(comment);
		TableEditor commentEditor = new TableEditor(table);
		commentEditor.grabHorizontal = true;
		commentEditor.setEditor(commentField, tableItem, 2);
		tableEditors.add(commentEditor);

		commentField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				handleCommentChanged(name, commentField.getText());
			}
		});

		commentField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
			}


			@Override
			public void focusGained(FocusEvent e) {
				// Giving the comment field focus selects its row and refreshes the details group,
				// the same as clicking the row.
				e.data = table.getItem(itemIndex);
				table.select(itemIndex);
				handlePropertySelected(e);
			}
		});
	}


	/**
	 * Creates the three-column table spanning the composite and wires its selection, mouse-down
	 * and resize events.
	 */
	private void createContentArea(Composite parent) {
		int style = SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		table = new Table(parent, style);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		table.setLayoutData(gridData);

		TableColumn parameterColumn = new TableColumn(table, SWT.LEFT);
		parameterColumn.setText("Parameter");
		TableColumn valueColumn = new TableColumn(table, SWT.LEFT);
		valueColumn.setText("Value");
		TableColumn commentColumn = new TableColumn(table, SWT.LEFT);
		commentColumn.setText("Comment");

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				// Below the last row getItem returns null, and handlePropertySelected ignores
				// events whose data is not a TableItem.
				TableItem item = table.getItem(new Point(e.x, e.y));
				e.data = item;
				handlePropertySelected(e);
			}
		});

		table.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				e.data = e.item;
				handlePropertySelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// The listener is on the parent, so the columns are recomputed whenever the composite
		// holding the table changes size.
		parent.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				resizeTable();
			}
		});

		// fixed row height so the embedded editor widgets fit
		table.addListener(SWT.MeasureItem, new Listener() {

			@Override
			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
	}

	/**
	 * Adds the filter label, the filter text field and the show-all button as one row of the
	 * three-column layout.
	 */
	private void createFilterArea(Composite parent) {
		Label filterLabel = new Label(parent, SWT.NONE);
		filterLabel.setText(CommonMessages.AdapterEditor_filterLabel_text + " : ");
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		filterLabel.setLayoutData(gridData);

		filter = new Text(parent, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		filter.setLayoutData(gridData);
		filter.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent me) {
				// Every keystroke rebuilds the whole table, so all editor widgets are disposed and
				// created again, and the first matching row is reselected.
				handleFilterTextChanged(me);
			}
		});

		Button showAll = new Button(parent, SWT.PUSH);
		showAll.setText(CommonMessages.AdapterEditor_showAll_text);
		gridData = new GridData(SWT.RIGHT, SWT.FILL, false, false);
		gridData.widthHint = 108;
		showAll.setLayoutData(gridData);
		showAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clearing the text fires the filter's modify listener, which rebuilds the table
				// with every parameter.
				filter.setText("");
			}
		});
	}


	/**
	 * Builds the details group: the selected parameter's name and description, plus the buttons
	 * that reset one parameter or all of them.
	 */
	private void createParamDescriptionGroup(Composite parent) {
		Group paramGroup = new Group(parent, SWT.NONE);
		paramGroup.setText(CommonMessages.AdapterEditor_group_text);
		paramGroup.setLayout(new GridLayout(4, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 3;
		paramGroup.setLayoutData(gridData);

		Label paramLabel = new Label(paramGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		paramLabel.setLayoutData(gridData);
		paramLabel.setText(CommonMessages.AdapterEditor_name + " : ");

		parameterName = new Label(paramGroup, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		gridData.horizontalSpan = 2;
		parameterName.setLayoutData(gridData);
		parameterName.setFont(CommonActivator.initFont(parameterName.getFont().getFontData()[0].getName(), 10, SWT.BOLD));

		resetParam = new Button(paramGroup, SWT.PUSH);
		resetParam.setText(CommonMessages.AdapterEditor_reset);
		gridData = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
		gridData.widthHint = 100;
		resetParam.setLayoutData(gridData);
		resetParam.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				handleResetPressed();
			}
		});

		Label paramDescLabel = new Label(paramGroup, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		paramDescLabel.setLayoutData(gridData);
		paramDescLabel.setText(CommonMessages.AdapterEditor_description + " : ");

		parameterDescription = new Label(paramGroup, SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, true);
		gridData.horizontalSpan = 2;
		parameterDescription.setLayoutData(gridData);

		Button resetAllParams = new Button(paramGroup, SWT.PUSH);
		resetAllParams.setText(CommonMessages.AdapterEditor_reset_text);
		gridData = new GridData(SWT.RIGHT, SWT.FILL, false, false);
		gridData.widthHint = 100;
		resetAllParams.setLayoutData(gridData);
		resetAllParams.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				handleResetAllPressed();
			}
		});
	}


	/**
	 * Creates a row whose value is edited in a text field. The row starts with the warning icon,
	 * which updateTable replaces through updateImage once the row exists.
	 */
	private TableItem createStringTextItem(Element parameter, final String id, String name, String text, final String defaultValue, String comment, final int index) {
		final TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, name);
		tableItem.setImage(PARAM_MAN_WRN);
		tableItem.setData("name", id);
		tableItem.setData("default_value", defaultValue);

		final Text valueTextField;
		// Only the presence of the "encrypt" attribute counts, whatever its value; the field then
		// masks the input.
		if(parameter.attribute("encrypt") != null) {
			valueTextField = new Text(table, SWT.PASSWORD);
		}
		else {
			valueTextField = new Text(table, SWT.NONE);
		}
		// Setting the text before the listener is added keeps creation from running the modify
		// handler.
		valueTextField.setText(text);

		final TableEditor valueEditor = new TableEditor(table);
		valueEditor.grabHorizontal = true;
		valueEditor.setEditor(valueTextField, tableItem, 1);
		tableEditors.add(valueEditor);
		handleValueChanged(id, text);

		valueTextField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent me) {
				String value = ((Text)valueEditor.getEditor()).getText();
				handleValueChanged(id, value);
				updateImage(tableItem, value, null);
				// The reset button is enabled only while the field differs from the row's default.
				// For example, with a default of ";" it becomes enabled as soon as a user types
				// ",".
				resetParam.setEnabled(!value.equals(defaultValue));
			}
		});

		valueTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
				e.data = table.getItem(index);
				table.select(index);
				handlePropertySelected(e);
			}
		});

		createCommentField(index, tableItem, comment);
		// Each new row sets the reset button. After a rebuild, selecting row 0 sets it again for
		// that row.
		resetParam.setEnabled(!text.equals(defaultValue));
		return tableItem;
	}


	/**
	 * Searches the working copy in order for the parameter whose name attribute equals the given
	 * name, and returns null for names not in the definition. A missing user_comment attribute is
	 * added empty, so any known name yields an attribute that callers can write to.
	 */
	private Attribute findCommentAttribute(String name) {
		for (Element parameter : getParameters()) {
			Attribute attribute = parameter.attribute("name");
			if (attribute != null && attribute.getValue().equals(name)) {
				Attribute commentAttribute = parameter.attribute("user_comment");
				if (commentAttribute == null) {
					parameter.addAttribute("user_comment", "");
				}
				return parameter.attribute("user_comment");
			}
		}
		return null;
	}


	/**
	 * Returns null both for an unknown name and for a parameter without a value attribute. In
	 * either case handleValueChanged drops the change.
	 */
	private Attribute findValueAttribute(String name) {
		for (Element parameter : getParameters()) {
			Attribute attribute = parameter.attribute("name");
			if (attribute != null && attribute.getValue().equals(name)) {
				return parameter.attribute("value");
			}
		}
		return null;
	}


	/**
	 * Builds the working copy once by copying every child element of the definition's root. Later
	 * calls reuse that copy, so edits made to it are kept across table rebuilds.
	 */
	private List<Element> getParameters() {
		if (parametersFromDefinition == null) {
			parametersFromDefinition = DocumentHelper.createElement("Parameters");
			Element defProvider = getDefinition().getRootElement();
			for (Element defParam : defProvider.elements()) {
				Element paramCopy = defParam.createCopy();
				parametersFromDefinition.add(paramCopy);
			}
		}

		// Only children named "Parameter" are returned, even if the definition root holds other
		// element types.
		return parametersFromDefinition.elements("Parameter");
	}

	/**
	 * Parses the definition resource fresh on each call. The stream is closed in the finally block
	 * whether parsing succeeds or fails.
	 */
	private org.dom4j.Document getDefinition() {
		InputStream is = getClass().getResourceAsStream("/data/definition.xml");
		Document definitionDoc = null;
		try {
			definitionDoc = new SAXReader().read(is);
		} catch (DocumentException e) {
			CommonActivator.logException(e);
			// A parse failure is logged and null is returned to the caller.
			return definitionDoc;
		} finally {
			Utils.closeStream(is);
		}

		return definitionDoc;
	}


	/**
	 * The equality check marks the editor dirty only on a real change. A comment typed back to its
	 * stored text therefore leaves the working copy, the adapter and the dirty state alone.
	 */
	void handleCommentChanged(String name, String comment) {
		Attribute commentAtt = findCommentAttribute(name);
		if (commentAtt != null) {
			String oldValue = commentAtt.getValue();
			if (!comment.equals(oldValue)) {
				commentAtt.setValue(comment);
				adapter.setComment(name, comment);
				adapterEditor.markDirty();
			}
		}
	}


	void handleFilterTextChanged(ModifyEvent me) {
		updateTable(false);
	}


	/**
	 * Shows the row's label and description and enables reset when the row's value differs from
	 * its default. A check box's value is compared as "true" or "false", so a default of "false"
	 * with the box checked enables the button.
	 */
	void handlePropertySelected(TypedEvent te) {
		if (te.data != null && te.data instanceof TableItem) {
			TableItem item = (TableItem) te.data;
			String description = (String) item.getData("comment");
			parameterName.setText((String) item.getData("iXname"));
			String message = "";
			if (description != null) {
				message = description;
			}

			parameterDescription.setText(message);
			String value = null;
			String defaultValue = (String)item.getData("default_value");
			Control editorControl = null;
			// Because each row's value editor is registered before its comment editor, the first
			// match here is the value control.
			for (TableEditor editor : tableEditors) {
				if (editor.getItem().equals(item)) {
					editorControl = editor.getEditor();
					break;
				}
			}

			if(editorControl != null) {
				if (editorControl instanceof Text) {
					value = ((Text) editorControl).getText();
				} else if (editorControl instanceof Button) {
					value = String.valueOf(((Button) editorControl).getSelection());
				} else if (editorControl instanceof Combo) {
					value = ((Combo) editorControl).getText();
				}
			}
			// The default is compared with the value and not the other way round, so a null value
			// left by an unmatched editor type counts as differing.
			boolean enabled = !defaultValue.equals(value);
			resetParam.setEnabled(enabled);
		}
	}


	/**
	 * Rebuilding with reset set to true sends every row's default through handleValueChanged. Only
	 * rows passing the current filter are rebuilt and so reset, and user comments are kept.
	 */
	void handleResetAllPressed() {
		boolean confirm = CommonActivator.openConfirm(table.getShell(), CommonMessages.AdapterEditor_reset_confirm_title, CommonMessages.AdapterEditor_reset_confirm_message);
		if(confirm) {
			updateTable(true);
		}
	}


	/**
	 * Works on the table's current selection and does nothing when no row is selected.
	 */
	void handleResetPressed() {
		int selectionIndex = table.getSelectionIndex();
		if(selectionIndex < 0) {
			return;
		}
		TableItem item = table.getItem(selectionIndex);

		String defaultValue = (String) item.getData("default_value");
		Control editorControl = null;
		for (TableEditor editor : tableEditors) {
			if (editor.getItem().equals(item)) {
				editorControl = editor.getEditor();
				break;
			}
		}

		// Setting a text field fires its modify listener, which stores the value, updates the icon
		// and the reset button. A check box fires nothing when set, so its listener is called here.
		if (editorControl != null) {
			if (editorControl instanceof Text) {
				((Text) editorControl).setText(defaultValue);
			} else if (editorControl instanceof Button) {
				((Button) editorControl).setSelection(Boolean.parseBoolean(defaultValue));
				// An empty Event is enough because the check box listener reads the box's own
				// selection and not the event's fields.
				editorControl.notifyListeners(SWT.Selection, new Event());
			} else if (editorControl instanceof Combo) {
				((Combo) editorControl).setText(defaultValue);
			}
		}
	}


	/**
	 * Writes a changed value into the working copy and into the adapter, then marks the editor
	 * dirty. Values whose name has no value attribute are dropped.
	 */
	void handleValueChanged(String name, String value) {
		Attribute attribute = findValueAttribute(name);
		if (attribute != null) {
			String oldValue = attribute.getValue();
			// Without this check every table rebuild would mark the editor dirty. For example, a
			// stored "UTF-8" rebuilt as "UTF-8" is skipped, while a reset to the default
			// "ISO-8859-1" is written.
			if (!value.equals(oldValue)) {
				attribute.setValue(value);
				adapter.setParameter(name, value);
				adapterEditor.markDirty();
			}
		}
	}

	/**
	 * Returns false as soon as any row shows the warning icon, which updateImage gives to
	 * mandatory rows whose value is empty.
	 */
	public boolean isCorrect() {
		for (TableItem item : table.getItems()) {
			Image image = item.getImage();
			if (image.equals(PARAM_MAN_WRN)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false if any row shows an error icon, whether on a mandatory or an optional row.
	 */
	public boolean isValid() {
		for (TableItem item : table.getItems()) {
			Image image = item.getImage();
			if (image.equals(PARAM_MAN_ERR) || image.equals(PARAM_OPT_ERR)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Copies each saved parameter's value and comment from the adapter into the working copy and
	 * then builds the table. Saved names that the definition lacks are skipped, since both lookups
	 * return null for them.
	 */
	private void loadData(){
		for (Element element : adapter.getParamsAsElement()) {
			String name = element.attributeValue("name");
			String value = element.attributeValue("value");
			Attribute valueAttribute = findValueAttribute(name);
			if (valueAttribute != null) {
				// A saved parameter without a value is stored as empty, not left at the
				// definition's value.
				valueAttribute.setValue(value != null ? value : "");
			}

			Attribute commentAtt = element.attribute("user_comment");
			String comment = commentAtt == null ? "" : commentAtt.getText();
			Attribute commentAttribute = findCommentAttribute(name);
			if (commentAttribute != null) {
				commentAttribute.setValue(comment != null ? comment : "");
			}
		}

		updateTable(false);
	}


	/**
	 * Splits the usable width between the columns in the ratio 1:2:1. For example, a client width
	 * of 800 with a trim of 4 and a 16-pixel bar gives 780. If the rows overflow the height, a
	 * further 16 is taken off, leaving 764, which splits into 191, 382 and 191.
	 */
	void resizeTable() {
		Composite parent = table.getParent();
		TableColumn tcName = table.getColumn(0);
		TableColumn tcValue = table.getColumn(1);
		TableColumn tcComment = table.getColumn(2);

		Rectangle area = parent.getClientArea();
		Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		ScrollBar vBar = table.getVerticalBar();
		int width = area.width - table.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
		if (size.y > area.height + table.getHeaderHeight()) {
			Point vBarSize = vBar.getSize();
			width -= vBarSize.x;
		}
		Point oldSize = table.getSize();
		// When the table is shrinking, the columns are narrowed before the table is resized; when
		// it is growing, the table is widened first. Either way the columns stay within the
		// table's width during the change.
		if (oldSize.x > area.width) {
			tcName.setWidth(width / 4);
			tcValue.setWidth(width * 2 / 4);
			tcComment.setWidth(width / 4);
			table.setSize(area.width, area.height);
		} else {
			table.setSize(area.width, area.height);
			tcName.setWidth(width / 4);
			tcValue.setWidth(width* 2 / 4);
			tcComment.setWidth(width / 4);
		}
	}


	/**
	 * Keeps a parameter when the filter text occurs, ignoring case, in its value, iXname or name.
	 * For example, the filter "sep" keeps a parameter named "separator".
	 */
	private boolean select(Object element, String text) {
		boolean result = false;
		Element parameter = (Element) element;
		result |= contains(parameter.attributeValue("value"), text);
		result |= contains(parameter.attributeValue("iXname"), text);
		result |= contains(parameter.attributeValue("name"), text);
		return result;
	}


	/**
	 * An optional row always gets an optional icon, even with an empty value. A mandatory row gets
	 * the warning icon when its value is empty, else the error or plain icon depending on the
	 * message. Every call in this code passes a null message.
	 */
	void updateImage(TableItem tableItem, String value, String msg) {
		Boolean optional = (Boolean) tableItem.getData("optional");
		Image image = null;
		if (optional) {
			if (msg != null) {
				image = PARAM_OPT_ERR;
			} else {
				image = PARAM_OPT;
			}
		} else if (value.length() == 0) {
			image = PARAM_MAN_WRN;
		} else if (msg != null) {
			image = PARAM_MAN_ERR;
		} else {
			image = PARAM_MAN;
		}
		tableItem.setImage(image);
	}



	/**
	 * Rebuilds every row from the working copy. The editor widgets are children of the table, so
	 * they are disposed along with the items, and the editors are disposed and the list emptied to
	 * match.
	 */
	private void updateTable(boolean reset) {
		// Items are removed first. The editors' controls are children of the table, so they are
		// disposed in the loop after the editor list is emptied.
		table.removeAll();
		for (TableEditor editor : tableEditors) {
			editor.dispose();
		}
		tableEditors.clear();
		for(Control control : table.getChildren()) {
			control.dispose();
		}


		TableItem tableItem = null;
		List<Element> parameters = getParameters();
		for (int i = 0; i < parameters.size(); i++) {
			Element parameter = parameters.get(i);
			if (!select(parameter, filter.getText())) {
				continue;
			}

			String id = parameter.attributeValue("name");
			String iXname = parameter.attributeValue("iXname");
			String value = parameter.attributeValue("value");
			String defVal = parameter.attributeValue("default_value");
			Attribute commentAtt =  parameter.attribute("user_comment");
			if(commentAtt == null) {
				parameter.addAttribute("user_comment", "");
			}
			String comment = parameter.attributeValue("user_comment");
			// A missing default becomes the empty string, so a reset empties the value rather than
			// storing null.
			defVal = (defVal == null ? "" : defVal);
			if (reset) {
				value = defVal;
			} else {
				value = value != null ? value : defVal;
			}
			String valueType = parameter.attributeValue("data_type");
			// The index passed on is the new row's index in the table, which the filter may make
			// smaller than the parameter's index.
			if (valueType != null) {
				// The data type is matched ignoring case. "boolean" gives a check box, while
				// "string" or a missing type gives a text field.
				if ("boolean".equals(valueType.toLowerCase())) {
					tableItem = createCheckBoxItem(id, iXname, value, defVal, comment, table.getItemCount());
				} else if ("string".equals(valueType.toLowerCase())) {
					tableItem = createStringTextItem(parameter, id, iXname, value, defVal, comment, table.getItemCount());
				}
			} else {
				tableItem = createStringTextItem(parameter, id, iXname, value, defVal, comment, table.getItemCount());
			}
			// Both "true", in any case, and "yes" make a parameter optional; any other value or a
			// missing attribute makes it mandatory.
			String optionalValue = parameter.attributeValue("optional");
			Boolean optional = Boolean.valueOf(optionalValue);
			if("yes".equals(optionalValue)) {
				optional = Boolean.TRUE;
			}

			// The optional flag has to be stored before updateImage runs, because updateImage
			// reads it back from the row.
			tableItem.setData("optional", optional);
			updateImage(tableItem, value, null);
			tableItem.setData("name", id);
			tableItem.setData("iXname", parameter.attributeValue("iXname"));
			tableItem.setData("comment", parameter.attributeValue("comment"));
		}

		// A non-null item means at least one row passed the filter. The first row is then selected
		// and its details shown, so the details group and the reset button match the new table.
		if(tableItem != null) {
			table.select(0);
			TypedEvent typedEvent = new TypedEvent("");
			typedEvent.data = table.getItem(0);
			handlePropertySelected(typedEvent);
		}
	}


	/**
	 * Lays out the adapter group, filter row, table and details group in a three-column composite
	 * and attaches the help context to the parent.
	 */
	@Override
	public void createUI(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		parent.setLayout(new GridLayout());
		createAdapterGroup(composite);
		createFilterArea(composite);
		createContentArea(composite);
		createParamDescriptionGroup(composite);

		CommonActivator.helpSystem.setHelp(parent, "de.lanritro.xe.help.help_CSVAdapterEditor");

		// Loading runs last because it fills the table and reads the filter, both of which must
		// already exist.
		loadData();
	}

	/**
	 * Replaces the container's content with the adapter's current configuration and returns the
	 * same element that was passed to init.
	 */
	@Override
	public Element save() {
		container.clearContent();
		adapter.saveConfiguration(container);
		return container;
	}

	/**
	 * Keeps the editor and the configuration element, then creates the adapter from that element.
	 * Each later edit writes into this adapter.
	 */
	@Override
	public void init(Element root, AdapterEditor editor) throws CoreException {
		adapterEditor = editor;
		container = root;
		AdapterFactoryEclipse factory = new AdapterFactoryEclipse();
		// A failure to create the adapter reaches the editor, which then does not open.
		adapter = (CSVAdapter) factory.makeAdapter(root);
	}
}
