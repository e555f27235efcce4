/*
 * Builds a preference page whose table lists JDBC drivers as rows with an editable name and a
 * driver file path. createContents sets up the table and its Add and Remove buttons, and
 * createTableItem adds a row with two TableEditor-hosted Text controls. Each editor is also kept
 * in tableEditors, so that Remove can dispose them together with their row. Double-clicking a file
 * cell copies the chosen file into a JDBCDrivers folder under the install location and stores the
 * new path on the row. resizeTable runs on every parent resize, keeping the name column at a fixed
 * width and giving the file column the rest.
 */
package de.lanritro.xe.preferences;

import de.lanritro.xe.XSLEasy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JDBCDriverPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Static, so generated names such as driver_0, driver_1 keep counting across every page
	 * instance in the same JVM.
	 */
	private static int counter = 0;

	/**
	 * Folder named JDBCDrivers directly under the platform install location's file path; created
	 * on demand before each copy.
	 */
	final File JDBC_CONTAINER = new File(
			Platform.getInstallLocation().getURL().getFile(), "JDBCDrivers");

	private static final int DRIVER_NAME_COLUMN_WIDTH = 90;

	/**
	 * Every editor created by createTableItem, two per row, so Remove can find and dispose the
	 * ones attached to a deleted row.
	 */
	final List<TableEditor> tableEditors = new ArrayList<TableEditor>();

	TableViewer tableViewer;

	Table table;

	TableColumn driverNameColumn;

	TableColumn driverFileColumn;

	public JDBCDriverPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(XSLEasy.getDefault().getPreferenceStore());
		initPrefStore(getPreferenceStore());
	}

	private void initPrefStore(IPreferenceStore preferenceStore) {
	}

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(final Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		// Three grid columns: the table spans all three, and the two buttons fill cells of the
		// next row.
		composite.setLayout(new GridLayout(3, false));
		int selection = SWT.SINGLE | SWT.FULL_SELECTION;
		int scroll = SWT.V_SCROLL | SWT.H_SCROLL;
		// CHECK gives each row a checkbox, which is what Remove acts on.
		int other = SWT.BORDER | SWT.CHECK;
		table = new Table(composite, selection | scroll | other);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		table.setLayoutData(gridData);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		driverNameColumn = new TableColumn(table, SWT.CENTER);
		driverNameColumn.setText("Name");

		driverFileColumn = new TableColumn(table, SWT.CENTER);
		driverFileColumn.setText("File");

		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				// Forces every row to 24 pixels, giving the Text controls laid over the cells
				// enough height.
				event.height = 24;
			}
		});

		Button addButton = new Button(composite, SWT.PUSH);
		addButton.setText("Add");
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {

				createTableItem(null,null);

			}
		});

		Button removeButton = new Button(composite, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				TableItem items[] = table.getItems();
				// Walks the items snapshot backward; each checked item is selected so its current
				// index can be read back and removed.
				for (int i = items.length - 1; i >= 0; i--) {
					TableItem item = items[i];
					if (item.getChecked()) {
						table.setSelection(item);
						for (Iterator<TableEditor> it = tableEditors.iterator(); it.hasNext();) {
							TableEditor te = it.next();
							// An item's editors and their Text controls must be disposed here,
							// otherwise they stay on the table after the row is gone; removing
							// them from the list keeps it to live rows only.
							if (te.getItem() == item) {
								te.getEditor().dispose();
								te.dispose();
								it.remove();
							}

						}
						int selectionIndex = table.getSelectionIndex();
						table.remove(selectionIndex);

					}

				}

				driverNameColumn.setWidth(driverNameColumn.getWidth());
				driverFileColumn.setWidth(driverFileColumn.getWidth());
			}
		});

		parent.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {

				resizeTable();
			}
		});

		return composite;
	}

	/**
	 * Adds a row at the end of the table; a null name becomes a generated driver_N and a null file
	 * becomes an empty path. The row's data keys hold the current name and file path, and the
	 * listeners below keep them in step with the Text controls.
	 */
	public TableItem createTableItem(String drivername, String driverfile) {

		final TableItem tableItem = new TableItem(table, SWT.NONE);

		final Text driverNameText = new Text(table, SWT.NONE);
		driverNameText.setText(drivername==null ? "driver_" + counter++:drivername);
		tableItem.setData("wsMethodName", driverNameText.getText());

		driverNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				String newString = driverNameText.getText();
				boolean invalidNameFound = false;
				for (TableItem item : table.getItems()) {
					String itemName = (String) item
							.getData("wsMethodName");
					if (itemName.equals("") || itemName.equals(newString)) {
						invalidNameFound = true;
					}
				}

				// The new name is stored on the row whatever the loop above found.
				tableItem.setData("wsMethodName", newString);
			}
		});
		TableEditor driverNameEditor = new TableEditor(table);
		driverNameEditor.grabHorizontal = true;
		// Column 0 holds the name; grabHorizontal stretches the Text to the full cell width.
		driverNameEditor.setEditor(driverNameText, tableItem, 0);
		tableEditors.add(driverNameEditor);

		// Read-only, so the path changes only through the double-click file dialog.
		final Text driverFileText = new Text(table, SWT.READ_ONLY);
		driverFileText.setText(driverfile==null ? "" : driverfile);
		tableItem.setData("wsProcessPath", driverFileText.getText());

		driverFileText.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			// copies the chosen file into the JDBC driver folder
			public void mouseDoubleClick(MouseEvent e) {
				FileDialog fileSelectionDialog = new FileDialog(
						getShell());
				String result = fileSelectionDialog.open();
				if (result != null) {
					File resultFile = new File(result);

					try {
						// The copy keeps the source file's name, so a driver file with the same
						// name already in the folder is overwritten.
						File destination = new File(JDBC_CONTAINER,
								resultFile.getName());
						JDBC_CONTAINER.mkdirs();

						copy(resultFile, destination);
						// The text and the row data change only after the copy succeeds.
						driverFileText.setText(destination.getPath());
						tableItem.setData("wsProcessPath", destination.getPath());
						setErrorMessage(null);

					} catch (IOException ioe) {
						// A failed copy is shown on the page, and the table keeps its previous text.
						ioe.printStackTrace();
						setErrorMessage(ioe.getMessage());
					}

				}
			}
		});

		TableEditor driverFileEditor = new TableEditor(table);
		driverFileEditor.grabHorizontal = true;
		driverFileEditor.setEditor(driverFileText, tableItem, 1);
		tableEditors.add(driverFileEditor);

		return tableItem;

	}

	/**
	 * Copies one byte per read call until read returns -1; try-with-resources closes both streams
	 * even when a read or write throws.
	 */
	void copy(File source, File destination) throws IOException {

		try (FileInputStream in = new FileInputStream(source);
				FileOutputStream out = new FileOutputStream(destination)) {
			int c;
			while ((c = in.read()) != -1)
				out.write(c);
		}
	}

	// implements auto-grow column
	void resizeTable() {
		Composite parent = table.getParent();
		Rectangle area = parent.getClientArea();
		Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		ScrollBar vBar = table.getVerticalBar();
		// Space left for columns is the client width minus the table trim. With width 500 and trim 4
		// this is 496, so the file column gets 496 - 90 = 406.
		int width = area.width - table.computeTrim(0, 0, 0, 0).width;
		// A vertical scrollbar is expected when the table's preferred height exceeds the client
		// height plus the header height.
		if (preferredSize.y > area.height + table.getHeaderHeight()) {
			// Subtract the scrollbar width from the total column width
			// if a vertical scrollbar will be required
			Point vBarSize = vBar.getSize();
			width -= vBarSize.x;
		}
		Point oldSize = table.getSize();
		if (oldSize.x > area.width) {
			// table is getting smaller so make the columns
			// smaller first and then resize the table to
			// match the client area width
			int colWidth = width
					- DRIVER_NAME_COLUMN_WIDTH;
			// The name column stays at 90 pixels in both branches; only the file column absorbs
			// width changes.
			driverNameColumn.setWidth(DRIVER_NAME_COLUMN_WIDTH);
			driverFileColumn.setWidth(colWidth);

			table.setSize(area.width, area.height);
		} else {
			// table is getting bigger so make the table
			// bigger first and then make the columns wider
			// to match the client area width
			table.setSize(area.width, area.height);

			int colWidth = width
					- DRIVER_NAME_COLUMN_WIDTH;
			driverNameColumn.setWidth(DRIVER_NAME_COLUMN_WIDTH);
			driverFileColumn.setWidth(colWidth);
		}
	}

	/**
	 * No field editors are added; the page content comes entirely from createContents.
	 */
	@Override
	protected void createFieldEditors() {
	}

}
