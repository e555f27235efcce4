/*
 * Provides the SQL section of a database reader adapter editor, where the query is either built
 * from a chosen table and checked columns or typed as free-form SQL. Two radio buttons switch
 * modes, and refreshSection enables only the widgets of the chosen mode and records that choice on
 * the adapter. The adapter holds all shared state (available and selected tables and columns, the
 * SQL text, the query-string flag), and every widget reads from it or writes to it before calling
 * markDirty. createSection must build both composites before refreshSection runs, because
 * refreshSection touches widgets from both. A successful connection test event reloads the table
 * list through refreshCombo.
 */
package de.lanritro.xe.adapter.db.ui;

import de.lanritro.common.CommonActivator;
import de.lanritro.common.img.CommonIcon;
import de.lanritro.xe.XSLEasy;
import de.lanritro.xe.adapter.db.ColumnData;
import de.lanritro.xe.adapter.db.DBReaderAdapter;
import de.lanritro.xe.adapter.db.DbAdapterException;
import de.lanritro.xe.adapter.db.DriverClassNotFoundException;
import de.lanritro.xe.adapter.db.TableData;
import de.lanritro.xe.adapter.db.event.ConnectionTestEvent;
import de.lanritro.xe.adapter.db.event.ConnectionTestEventListener;
import de.lanritro.xe.adapter.db.msg.Messages;
import de.lanritro.xe.adapter.ui.AdapterEditor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Registered as a connection test listener so that a successful test refills the table combo; the
 * generic type fixes getAdapter() to DBReaderAdapter.
 */
public class SQLModule extends DatabaseAdapterModule<DBReaderAdapter> implements ConnectionTestEventListener {
  private Composite buildComposite;
  private Button buildRadio;
  /**
   * Wraps tableCombo; its input is the adapter's list of available tables, and its selection is
   * the table the build mode reads from.
   */
  ComboViewer comboViewer;
  private Button createRadio;
  private Composite freeQueryComposite;
  private Button refreshColumnsButton;
  private Button refreshComboButton;
  private Button removeAllButton;
  private Button selectAllButton;
  /**
   * Free-form query editor; its modify listener copies every edit into the adapter's SQL.
   */
  Text sqlText;

  /**
   * Each of these keys is stored under "org.eclipse.swtbot.widget.key", the data key SWTBot looks
   * widgets up by, so renaming a value breaks any UI test that finds the widget by it.
   */
  private final String SWTBOT_BUILD_RADIO_ID = "de.lanritro.xe.adapter.db.buildRadio";
  private final String SWTBOT_COLUMNS_TABLE_ID = "de.lanritro.xe.adapter.db.table";
  private final String SWTBOT_CREATE_RADIO_ID = "de.lanritro.xe.adapter.db.createRadio";
  private final String SWTBOT_REFRESH_COLUMNS_BUTTON_ID = "de.lanritro.xe.adapter.db.refreshColumnsButton";
  private final String SWTBOT_REFRESH_COMBO_BUTTON_ID = "de.lanritro.xe.adapter.db.refreshComboButton";
  private final String SWTBOT_REMOVE_ALL_BUTTON_ID = "de.lanritro.xe.adapter.db.removeAllButton";
  private final String SWTBOT_SELECT_ALL_BUTTON_ID = "de.lanritro.xe.adapter.db.selectAllButton";
  private final String SWTBOT_SQL_TEXT_ID = "de.lanritro.xe.adapter.db.sqlText";
  private final String SWTBOT_TABLE_COMBO_ID = "de.lanritro.xe.adapter.db.tableCombo";
  /**
   * One checkable row per available column of the selected table; each TableItem carries its
   * ColumnData as data, and the check state mirrors the adapter's selected columns.
   */
  Table columnTable;
  Combo tableCombo;
  /**
   * Shown under the query text only while free mode is on and the text is non-empty and does not
   * start with "SELECT".
   */
  private FormText warning;

  public SQLModule(DBReaderAdapter adapter, FormToolkit toolkit, ScrolledForm form, AdapterEditor adapterEditor, int style) {
    super(adapter, toolkit, form, adapterEditor, style);
  }

  /**
   * Returns true when reloading changes the available columns; it reloads as a side effect, so
   * callers use it both as the reload and as the change test. The snapshot must be taken before
   * refreshAvailableColumns, or old and new would be the same list.
   */
  private boolean columnChanged() throws DbAdapterException {
    Object[] oldAvailableColumns = getAdapter().getAvailableColumns().toArray();
    getAdapter().refreshAvailableColumns();
    return compare(oldAvailableColumns, getAdapter().getAvailableColumns().toArray());
  }

  /**
   * Returns true when the arrays differ; order is ignored. After the length check, it counts the
   * old entries that have an equal entry in the new array. Example: old [A,B], new [B,C] gives
   * similar=1, which is not 2, so true; old [A,B], new [B,A] gives similar=2, so false.
   */
  private boolean compare(Object[] oldObjects, Object[] newObjects) {
    if (oldObjects.length != newObjects.length) {
      return true;
    }
    int similar = 0;
    for (Object oldObject : oldObjects) {
      for (Object newObject : newObjects) {
        if (newObject.equals(oldObject)) {
          similar++;
          break;
        }
      }
    }
    if (similar != oldObjects.length) {
      return true;
    }
    return false;
  }

  /**
   * Lays out the build mode: a radio spanning the three grid cells, then a three-column composite
   * with rows of label, control and button. refreshTable runs last because it needs columnTable
   * and the buttons to exist already.
   */
  private void createBuildComposite(final Composite parent) {
    GridData gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 3, 1);
    buildRadio = getToolkit().createButton(parent, Messages.DatabaseReadEditor_build_sql_query_recommended, SWT.RADIO); //$NON-NLS-1$
    buildRadio.setLayoutData(gd);
    buildRadio.setData("org.eclipse.swtbot.widget.key", SWTBOT_BUILD_RADIO_ID);


    buildComposite = getToolkit().createComposite(parent);
    GridLayout layout = new GridLayout(3, false);
    buildComposite.setLayout(layout);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
    buildComposite.setLayoutData(gridData);
    createCombo();
    createColumnTable();
    createTableButtons();

    refreshTable(columnTable);
  }

  /**
   * Fills the first row of the build composite with three cells: label, table combo and refresh
   * button.
   */
  private void createCombo() {
    getToolkit().createLabel(buildComposite, Messages.DatabaseReadEditor_table_doppelpunkt);

    tableCombo = new Combo(buildComposite, SWT.READ_ONLY);
    tableCombo.setData("org.eclipse.swtbot.widget.key", SWTBOT_TABLE_COMBO_ID);
    GridData tableComboData = new GridData(SWT.FILL, SWT.FILL, true, false);
    tableCombo.setLayoutData(tableComboData);
    // Shows up to ten tables in the drop-down before it scrolls.
    tableCombo.setVisibleItemCount(10);
    getToolkit().adapt(tableCombo, true, false);

    comboViewer = new ComboViewer(tableCombo);
    // Turns a List input into a TableData array for the combo; any other input gives no elements.
    comboViewer.setContentProvider(new IStructuredContentProvider() {
      public void dispose() {
      }

      public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List<?>) {
          return ((List<?>) inputElement).toArray(new TableData[0]);
        }
        return null;
      }

      public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
        tableCombo.removeAll();
        if (newInput != null) {
          ((ComboViewer) viewer).add(newInput);
        }
      }
    });
    comboViewer.setLabelProvider(new ILabelProvider() {
      public void addListener(ILabelProviderListener listener) {
      }

      public void dispose() {
      }

      public Image getImage(Object element) {
        return null;
      }

      // Shows TableData entries by getFQN(); other objects fall back to toString().
      public String getText(Object element) {
        if (element instanceof TableData) {
          return ((TableData) element).getFQN();
        }
        return element.toString();
      }

      public boolean isLabelProperty(Object element, String property) {
        return false;
      }

      public void removeListener(ILabelProviderListener listener) {
      }

    });
    // Restores the table the adapter already has stored, so reopening the editor keeps the earlier
    // choice.
    comboViewer.setInput(getAdapter().getAvailableTables());
    TableData selectedTable = getAdapter().getSelectedTable();
    if (selectedTable != null) {
      comboViewer.setSelection(new StructuredSelection(selectedTable));
    }

    refreshComboButton = createButton(buildComposite, Messages.DatabaseReadEditor_refresh_table_list);
    refreshComboButton.setData("org.eclipse.swtbot.widget.key", SWTBOT_REFRESH_COMBO_BUTTON_ID);
    refreshComboButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshCombo();
      }
    });

    // A new table selection stores the table, reloads its columns and then checks all of them. The
    // reload must come first, or selectAllColumns would select the previous table's columns. The
    // table is then redrawn and the editor marked dirty.
    tableCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          TableData selection = (TableData) ((IStructuredSelection) comboViewer.getSelection()).getFirstElement();
          getAdapter().setSelectedTable(selection);
          getAdapter().refreshAvailableColumns();
          getAdapter().selectAllColumns();
          refreshTable(columnTable);
          markDirty();
        }
        catch (DriverClassNotFoundException dcnfe) {
          CommonActivator.openError(CommonActivator.getActiveWorkbenchShell(), Messages.SQLModule_driver_not_found, dcnfe.getMessage() + Messages.Module_make_sure_correct_driver_available);
        }
        catch (Exception dae) {
          CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), Messages.DatabaseSectionFactory_AccessError_title, Messages.DatabaseSectionFactory_AccessError_message);
        }
      };
    });
  }

  /**
   * Builds the free-form mode: a radio, then a two-column composite holding the label and an inner
   * one-column composite for the text and the warning below it.
   */
  private void createFreeQueryComposite(final Composite parent) {
    GridData gd = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 3, 1);
    createRadio = getToolkit().createButton(parent, Messages.DatabaseReadEditor_create_Freeform_Query, SWT.RADIO);

    createRadio.setData("org.eclipse.swtbot.widget.key", SWTBOT_CREATE_RADIO_ID);
    createRadio.setLayoutData(gd);
    freeQueryComposite = getToolkit().createComposite(parent);
    GridLayout layout = new GridLayout(2, false);
    freeQueryComposite.setLayout(layout);
    GridData gridData = new GridData(SWT.FILL, SWT.END, true, false, 3, 1);
    freeQueryComposite.setLayoutData(gridData);

    Label sqlLabel = createLabel(freeQueryComposite, Messages.DatabaseReadEditor_sqlQuery);
    sqlLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

    Composite queryComposite = getToolkit().createComposite(freeQueryComposite);
    layout = new GridLayout(1, true);
    queryComposite.setLayout(layout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    queryComposite.setLayoutData(gridData);

    String sql = getAdapter().getSql();
    // An empty stored query starts the editor with "SELECT ", so the warning stays hidden at
    // first. A stored "" shows "SELECT ", while a stored query is shown unchanged.
    sqlText = getToolkit().createText(queryComposite, (sql.length() == 0 ? "SELECT " : sql), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
    sqlText.setData("org.eclipse.swtbot.widget.key", SWTBOT_SQL_TEXT_ID);
    // The text spans ten grid rows vertically, which gives the editor its height.
    GridData textLayout = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 10);
    sqlText.setLayoutData(textLayout);
    sqlText.addModifyListener(new ModifyListener() {
      // Each edit goes straight to the adapter, so the adapter always holds what is on screen; the
      // warning is rechecked on every change.
      public void modifyText(ModifyEvent e) {
        String text = sqlText.getText();
        getAdapter().setSql(text);
        refreshWarning();
        markDirty();
      }
    });

    createWarning(queryComposite);
  }

  @Override
  protected Section createSection(int style) {
    Section sqlSection = createSQLSection(style);

    Composite sqlSectionComposite = getToolkit().createComposite(sqlSection);
    GridLayout sectionLayout = new GridLayout(3, false);
    sqlSectionComposite.setLayout(sectionLayout);
    sqlSection.setClient(sqlSectionComposite);

    createBuildComposite(sqlSectionComposite);
    createFreeQueryComposite(sqlSectionComposite);

    SelectionListener listener = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshSection();
        markDirty();
      }
    };
    buildRadio.addSelectionListener(listener);
    createRadio.addSelectionListener(listener);

    createRadio.setSelection(getAdapter().isUseQueryString());
    buildRadio.setSelection(!getAdapter().isUseQueryString());
    refreshSection();

    return sqlSection;
  }

  /**
   * The section sits in the form body and fills it horizontally; on expand or collapse the form is
   * reflowed so the page layout takes in the new section height.
   */
  private Section createSQLSection(int style) {
    Section sqlSection = getToolkit().createSection(getForm().getBody(), style);
    sqlSection.setText("SQL");
    sqlSection.setDescription(Messages.SQLModule_define_sql_query);
    TableWrapData td = new TableWrapData();
    td.align = TableWrapData.FILL;
    td.grabHorizontal = true;
    sqlSection.setLayoutData(td);
    sqlSection.addExpansionListener(new ExpansionAdapter() {

      @Override
      public void expansionStateChanged(ExpansionEvent e) {
        getForm().reflow(false);
      }
    });
    return sqlSection;
  }

  /**
   * The label and the table each span three rows, which lines them up with the three buttons that
   * createTableButtons stacks in the third column.
   */
  private void createColumnTable() {
    Label columnsLabel = getToolkit().createLabel(buildComposite, Messages.DatabaseReadEditor_columns);
    columnsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 3));

    columnTable = getToolkit().createTable(buildComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
    columnTable.setData("org.eclipse.swtbot.widget.key", SWTBOT_COLUMNS_TABLE_ID);
    columnTable.setLinesVisible(true);
    columnTable.setHeaderVisible(true);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
    data.heightHint = 100;
    columnTable.setLayoutData(data);

    String[] titles = { Messages.DatabaseReadEditor_column, Messages.DatabaseReadEditor_type, Messages.DatabaseReadEditor_notNull };
    int minimumColumnWidth = 150;

    for (int i = 0; i < titles.length; i++) {
      final TableColumn column = new TableColumn(columnTable, SWT.NONE);
      column.setText(titles[i]);
      // pack() sizes each column to its content, and this resize listener then raises any width
      // below 150 to 150; the same clamp applies when the user drags a column narrower.
      column.addControlListener(new ControlAdapter() {
        @Override
        public void controlResized(ControlEvent e) {
          if (column.getWidth() < minimumColumnWidth) {
            column.setWidth(minimumColumnWidth);
          }
        }
      });
      column.pack();
    }

    // Only check-box toggles update the adapter; clicking a row without touching its box has a
    // different detail and is ignored. The item data is the ColumnData set by refreshTable.
    columnTable.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (e.detail != SWT.CHECK) {
          return;
        }
        TableItem item = (TableItem) e.item;
        if (item.getChecked()) {
          getAdapter().selectColumn((ColumnData) item.getData());
        }
        else {
          getAdapter().unselectColumn((ColumnData) item.getData());
        }
        refreshColumnButtons();
        markDirty();
      }
    });

  }

  /**
   * Adds three buttons that stack in the third grid column beside the columns table: refresh,
   * remove all and select all.
   */
  private void createTableButtons() {
    refreshColumnsButton = createButton(buildComposite, Messages.DatabaseReadEditor_refresh_columnList);
    refreshColumnsButton.setData("org.eclipse.swtbot.widget.key", SWTBOT_REFRESH_COLUMNS_BUTTON_ID);
    refreshColumnsButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        reloadColumnsAndRefreshTable();
      }
    });

    removeAllButton = createButton(buildComposite, Messages.DatabaseReadEditor_remove_all);
    removeAllButton.setData("org.eclipse.swtbot.widget.key", SWTBOT_REMOVE_ALL_BUTTON_ID);
    removeAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Clears the adapter's selected columns, then redraws so every box shows unchecked and
        // Remove all is disabled.
        getAdapter().resetSelectedColumns();
        refreshTable(columnTable);
        refreshColumnButtons();
        columnTable.setFocus();
        markDirty();
      }
    });
    selectAllButton = createButton(buildComposite, Messages.DatabaseReadEditor_select_all);
    selectAllButton.setData("org.eclipse.swtbot.widget.key", SWTBOT_SELECT_ALL_BUTTON_ID);
    selectAllButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        getAdapter().selectAllColumns();
        refreshTable(columnTable);
        refreshColumnButtons();
        columnTable.setFocus();
        markDirty();
      }
    });
  }

  /**
   * The FormText markup refers to an image by the key "image", which setImage binds to the common
   * warning icon; parsing tags is turned on so the markup is shown as an image, not as text.
   */
  private void createWarning(Composite parent) {
    GridData gd = new GridData(SWT.LEFT, SWT.FILL, true, false);
    warning = getToolkit().createFormText(parent, false);
    warning.setLayoutData(gd);
    warning.setText("<form><p><img href=\"image\"/> " + Messages.SQLModule_warning_only_select_supported + "</p></form>", true, false); //$NON-NLS-1$
    warning.setImage("image", CommonIcon.WARNING.getImage()); //$NON-NLS-1$
  }

  /**
   * Table is filled after successful connection test
   * 
   *
   */
  @Override
  public void handleConnectionTestEvent(ConnectionTestEvent event) {
    // Only a successful test reloads the tables; a failed one leaves the combo as it is.
    if (event.successful) {
      refreshCombo();
    }
  }

  private boolean isColumnChecked(ColumnData col) {
    return getAdapter().getSelectedColumns().contains(col);
  }

  /**
   * Remove all needs at least one checked column, and Select all needs fewer checked than
   * available; both also need build mode. Example: 3 available and 3 checked enables Remove all
   * and disables Select all. The null checks let the method run before the buttons are created.
   */
  void refreshColumnButtons() {
    int checkedColumnNumber = getAdapter().getSelectedColumns().size();
    int availableColumnNumber = getAdapter().getAvailableColumns().size();
    if (removeAllButton != null) {
      removeAllButton.setEnabled((checkedColumnNumber > 0) && buildRadio.getSelection());
    }

    if (selectAllButton != null) {
      selectAllButton.setEnabled((checkedColumnNumber < availableColumnNumber) && buildRadio.getSelection());
    }
  }

  /**
   * reload the tables for this Section, if available try to select old entry
   * markDirty() if tables or columns changed
   * 
   */
  void refreshCombo() {
    try {
      // The previous table and columns are copied first, because tableContentChanged and
      // columnChanged reload the adapter's lists.
      TableData currentSelectedTable = getAdapter().getSelectedTable();
      ColumnData[] currentSelectedColumns = getAdapter().getSelectedColumns().toArray(new ColumnData[0]);
      boolean tableContentChanged = tableContentChanged();
      boolean columnChanged = columnChanged();
      comboViewer.setInput(getAdapter().getAvailableTables()); // this also clears the combo items
      if (currentSelectedTable != null) {
        // The labelled break stops at the first equal table. If the old table is gone from the new
        // list, nothing is selected and the columns table is not redrawn.
        search: for (TableData searchedTableData : getAdapter().getAvailableTables()) {
          if (searchedTableData.equals(currentSelectedTable)) {
            comboViewer.setSelection(new StructuredSelection(searchedTableData));
            List<ColumnData> availableColumns = getAdapter().getAvailableColumns();
            for (ColumnData newColumnData : availableColumns) {
              // Re-checks each newly loaded column that equals one checked before the refresh, so
              // an unchanged column keeps its check.
              for (ColumnData oldColumnData : currentSelectedColumns) { // reselect columns that were selected before the refresh
                if (oldColumnData.equals(newColumnData)) {
                  getAdapter().selectColumn(newColumnData);
                  break;
                }
              }
            }
            refreshTable(columnTable);
            tableCombo.setFocus();
            break search;
          }
        }
      }
      else { // no table selected yet
        // With no table chosen yet, the first available one is taken; an empty list throws here,
        // and the generic catch below reports it.
        TableData firstTable = getAdapter().getAvailableTables().get(0);
        comboViewer.setSelection(new StructuredSelection(firstTable));
        getAdapter().setSelectedTable(firstTable);
        getAdapter().refreshAvailableColumns();
        // For the first table every available column starts selected; the HashSet holds a copy of
        // the column list.
        Set<ColumnData> setCD = new HashSet<ColumnData>();
        setCD.addAll(getAdapter().getAvailableColumns());
        getAdapter().setSelectedColumns(setCD);
        reloadColumnsAndRefreshTable();
      }
      // Dirty is marked only when the table or column lists differ from before, not merely because
      // a refresh ran.
      if (tableContentChanged || columnChanged) {
        markDirty();
      }
    }
    catch (DriverClassNotFoundException e) {
      CommonActivator.openError(CommonActivator.getActiveWorkbenchShell(), Messages.SQLModule_driver_not_found, e.getMessage() + Messages.Module_make_sure_correct_driver_available);
    }
    catch (Exception dae) {
      CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), dae.getLocalizedMessage(), dae.getMessage());
    }
  }

  /**
   * Build widgets are enabled only while buildRadio is on, and the SQL text only while createRadio
   * is on. The adapter's query-string flag follows the text's enabled state, and the current text
   * is pushed in free mode. refreshWarning runs last because it reads that enabled state.
   */
  void refreshSection() {
    tableCombo.setEnabled(buildRadio.getSelection());
    refreshComboButton.setEnabled(buildRadio.getSelection());
    refreshColumnsButton.setEnabled(buildRadio.getSelection());
    refreshColumnButtons();
    columnTable.setEnabled(buildRadio.getSelection());

    sqlText.setEnabled(createRadio.getSelection());
    getAdapter().setUseQueryString(sqlText.isEnabled());
    if (sqlText.isEnabled()) {
      getAdapter().setSql(sqlText.getText());
    }

    refreshWarning();
  }

  /**
   * Always clears the rows first, so the table is left empty when no table is selected or it has
   * no columns.
   */
  void refreshTable(Table table) {
    table.removeAll();
    if (getAdapter().getSelectedTable() == null) {
      return;
    }

    if (getAdapter().getAvailableColumns().isEmpty()) {
      return;
    }

    // Each row stores its ColumnData for the check listener and is checked when the adapter's
    // selected columns contain it; the cells hold name, type and not-null in header order.
    for (ColumnData column : getAdapter().getAvailableColumns()) {
      TableItem item = new TableItem(table, SWT.NONE);
      item.setData(column);
      item.setChecked(isColumnChecked(column));
      item.setText(0, column.getName());
      item.setText(1, column.getType());
      item.setText(2, column.getNotNull());
    }

    // Re-packing after a fill lets the columns fit the new data; the resize listener keeps each at
    // least 150 wide.
    for (TableColumn col : table.getColumns()) {
      col.pack();
    }

    refreshColumnButtons();
  }

  void refreshWarning() {
    // The prefix test is case-sensitive: "select * from t" shows the warning, while "SELECT * FROM
    // t" and an empty text do not, and it stays hidden outside free mode.
    String text = sqlText.getText();
    boolean notEmpty = text.length() > 0;
    boolean notSelect = !text.startsWith("SELECT");
    boolean enabled = sqlText.isEnabled();
    warning.setVisible(notEmpty && notSelect && enabled);
  }

  /**
   * reload the columns for this Section, markDirty() if they changed, and refresh the table
   * 
   */
  void reloadColumnsAndRefreshTable() {
    // Reloads the columns through columnChanged and marks dirty only when they changed, but always
    // redraws the table and gives it focus.
    try {
      if (columnChanged()) {
        markDirty();
      }
      refreshTable(columnTable);
      columnTable.setFocus();
    }
    catch (DriverClassNotFoundException e) {
      CommonActivator.openError(CommonActivator.getActiveWorkbenchShell(), Messages.SQLModule_driver_not_found, e.getMessage() + Messages.Module_make_sure_correct_driver_available);
    }
    catch (Exception dae) {
      CommonActivator.openError(XSLEasy.getActiveWorkbenchShell(), dae.getLocalizedMessage(), dae.getMessage());
    }
  }

  /**
   * Works like columnChanged but for tables: it snapshots the table list, reloads it on the
   * adapter and reports whether the two lists differ.
   */
  private boolean tableContentChanged() throws DbAdapterException {
    Object[] oldAvailableTables = getAdapter().getAvailableTables().toArray();
    getAdapter().refreshAvailableTables();
    return compare(oldAvailableTables, getAdapter().getAvailableTables().toArray());
  }
}
