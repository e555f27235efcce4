/*
 * Reads database rows as an input adapter and writes them out as an XML document rooted at Data.
 * Its state is either a raw SQL string or a selected table plus selected columns, from which a
 * select statement is built. configure and saveConfiguration move this state, the connection
 * settings and the row limit to and from dom4j elements. The three execute entry points differ
 * only in the limit they hand to executeQuery. Choosing a different table clears both column
 * lists.
 */
package de.lanritro.xe.adapter.db;

import de.lanritro.xe.adapter.AdapterType;
import de.lanritro.xe.adapter.InputAdapter;
import de.lanritro.xe.adapter.db.adapter.StatementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

public class DBReaderAdapter implements DatabaseAdapter, InputAdapter {

	public static final String SELECTED = "selected";
	public static final String CONNECTION = "Connection";
	public static final String DATA="Data";
	public static final String TABLE="Table";
	public static final String TABLES="Tables";
	public static final String COLUMN="Column";
	public static final String COLUMNS="Columns";
	public static final String LIMIT="Limit";
	public static final String SQL="Sql";
	public static final String USESQL="UseSql";
	public static final String TRUE="true";
	public static final String STATEMENT="statement";
	public static final String ROW="Row";
	
	private final ConnectionInfo connectionInfo = new ConnectionInfo();	
		
	private TableData selectedTable = null;
	private final List<TableData> availableTables = new ArrayList<TableData>();
	
	/**
	 * A TreeSet ordered by ColumnData full name. The generated select lists columns in that order,
	 * and duplicates with the same full name collapse into one.
	 */
	private final Set<ColumnData> selectedColumns = new TreeSet<ColumnData>();
	private final List<ColumnData> availableColumns = new ArrayList<ColumnData>();

	private String sql = "";	
	private boolean useQueryString = false;

	private int limit = 10;
	
	public DBReaderAdapter() {
	}
	
	/**
	 * This method and the example method below pass a fixed limit instead of the configured one;
	 * only generatePreview uses this.limit.
	 */
	public void executeAsReader(InputStream in, OutputStream out)	throws Exception {
		executeQuery(out, 0);
	}

	public void generateOutputExampleForInputAdapter(InputStream in, OutputStream out)	throws Exception {
		executeQuery(out, 2);
	}

	public void generatePreview(OutputStream out) throws Exception {
		executeQuery(out, this.limit);
	}

	private void executeQuery(OutputStream out, final int realLimit) throws DbAdapterException, SQLException, UnsupportedEncodingException, IOException {
		final Document  outputDocument = DocumentFactory.getInstance().createDocument();
        final Element outputRoot = outputDocument.addElement(DATA);
        
        Connection connection = null;
        try {
        	connection = connectionInfo.makeConnection();
        	
            final List<Element> results;
            // The configured limit only presizes the list; the limit handed to the handler is
            // realLimit.
            if(this.limit > 0) {
                results = new ArrayList<Element>(this.limit);
            } else {
                results = new ArrayList<Element>();
            }

            final String realQuery = makeSqlStatement();
            // An empty query leaves the document with an error comment and no rows, even though a
            // connection has already been opened.
            if(realQuery != null && realQuery.length() != 0) {
	            outputRoot.addComment("Query used : " + realQuery); //$NON-NLS-1$
	            final Element statementElement = DocumentFactory.getInstance().createElement(STATEMENT);
	            statementElement.addElement("sql").addText(realQuery); //$NON-NLS-1$
	            
	         	StatementHandler handler = new StatementHandler();
	         	// The handler gets the statement element, the Row element name, the list to fill,
	         	// a timestamp pattern, the default time zone ID and realLimit. Whatever the
	         	// results list then holds is appended under the root.
	         	handler.handle(connection, statementElement, ROW, results, "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault().getID(), realLimit);
            } else {
                outputRoot.addComment("ERROR: no Querystring defined!"); //$NON-NLS-1$
            }

            for (Element e : results) {
                outputRoot.add(e);
            }

        }
        finally {
            if(connection != null) { connection.close(); }
        }

        // The document is written only after the connection is closed, so an earlier exception
        // means nothing is written to out.
        writeDocumentToStream(outputDocument, out);
	}

	/**
	 * Returns the raw SQL in query mode, null when no table or no column is selected, and
	 * otherwise a select over the selected columns. Example: columns ID and NAME of a table with
	 * schema PUBLIC and name ORDERS give select ID, NAME from PUBLIC.ORDERS.
	 */
	private String makeSqlStatement() {
		if(this.useQueryString) {
			return this.sql;
		}
		
		if(this.selectedTable == null || this.selectedColumns.size() == 0) {
			return null;
		}
		
		final StringBuilder sb = new StringBuilder(1024);
		sb.append("select "); //$NON-NLS-1$
		
		String sep = ""; //$NON-NLS-1$
		for(ColumnData column : this.selectedColumns) {
			sb.append(sep);
			sb.append(column.getName());
			sep = ", "; //$NON-NLS-1$
		}
		
		sb.append(" from "); //$NON-NLS-1$
		sb.append(this.selectedTable.getFQN());
		
		return sb.toString();
	}

	public boolean requiresInput() {
		return false;
	}

	/**
	 * Sections missing from the element leave the current connection, table and column state
	 * unchanged. A missing Sql becomes an empty string and a missing UseSql parses as false. A
	 * missing or non-numeric Limit throws NumberFormatException, which sets the limit to 0.
	 */
	public void configure(Element configurationElement) {
		Element connectionElement = configurationElement.element(CONNECTION);
		if(connectionElement != null) {
			connectionInfo.loadFrom(connectionElement);
		}
		
		Element tablesElement = configurationElement.element(TABLES);
		if(tablesElement != null) {
			loadTables(tablesElement);
		}

		Element columnsElement = configurationElement.element(COLUMNS);
		if(columnsElement != null) {
			loadColumns(columnsElement);
		}
		
		setSql(getText(configurationElement, SQL));
		setUseQueryString(Boolean.parseBoolean(getText(configurationElement, USESQL)));
		try {
			setLimit(Integer.parseInt(getText(configurationElement, LIMIT)));
		} catch(NumberFormatException e) {
			setLimit(0);
		}
	}

	/**
	 * If several tables are marked selected, the last one wins; if none is marked, the selection
	 * stays null.
	 */
	private void loadTables(Element tablesElement) {
		this.availableTables.clear();
		this.selectedTable = null;
		
		for(Element tableElement : tablesElement.elements(TABLE)) {
			TableData table  = TableData.makeFrom(tableElement);
			availableTables.add(table);
			
			boolean selectedTable = Boolean.parseBoolean(tableElement.attributeValue(SELECTED));
			if( selectedTable ) {
				this.selectedTable = table;
			}
		}
	}

	/**
	 * Available columns keep every entry in document order. Selected ones go into the TreeSet,
	 * where entries with the same full name collapse into one.
	 */
	private void loadColumns(Element columnsElement) {
		this.availableColumns.clear();
		this.selectedColumns.clear();
		
		for(Element columnElement : columnsElement.elements(COLUMN)) {
			ColumnData column  = ColumnData.makeFrom(columnElement);
			this.availableColumns.add(column);
			
			boolean selectedColumn = Boolean.parseBoolean(columnElement.attributeValue(SELECTED));
			if( selectedColumn ) {
				this.selectedColumns.add(column);
			}
		}
	}
	
	public List<String> getCommonFileExtensions() {
		return new ArrayList<String>();
	}

	public AdapterType getType() {
		return AdapterType.INPUT;
	}

	public boolean isValid() {
		// Mirrors makeSqlStatement: query mode needs non-empty SQL, and table mode needs a table
		// and at least one selected column.
		if( (this.useQueryString && this.sql != null && this.sql.length() != 0) || !this.useQueryString && this.selectedTable != null && !this.selectedColumns.isEmpty() ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes the element names that configure reads. The selected flag is stored as an attribute
	 * on each table or column entry.
	 */
	public void saveConfiguration(Element container) {		
		connectionInfo.saveTo(container.addElement(CONNECTION));
		
		saveTables(container.addElement(TABLES), this.availableTables, this.selectedTable);
		saveColumns(container.addElement(COLUMNS), this.availableColumns, this.selectedColumns);
		
		addText(container, SQL, getSql());
		addText(container, USESQL, Boolean.toString(useQueryString));
		addText(container, LIMIT, Integer.toString(getLimit()));
	}

	/**
	 * Only available columns are written, so a selected column missing from availableColumns is
	 * not saved. Membership is tested by full name.
	 */
	private void saveColumns(Element container, List<ColumnData> available, Set<ColumnData> selected) {
		for(ColumnData column : available) {
			Element e = container.addElement(COLUMN);
			column.saveTo(e);
			
			if(selected.contains(column)) {
				e.addAttribute(SELECTED, TRUE);
			}
		}
	}

	private void saveTables(Element container, List<TableData> tables, TableData selected) {
		for(TableData table : tables) {
			Element e = container.addElement(TABLE);
			table.saveTo(e);
			
			// With no selected table, equals(null) is false and no entry is marked.
			if(table.equals(selected)) {
				e.addAttribute(SELECTED, TRUE);
			}
		}
	}
	
	public static void writeDocumentToStream(Document document, OutputStream out) throws UnsupportedEncodingException, IOException {
		XMLWriter writer = new XMLWriter(out);
		writer.write(document);
		writer.close();
	}

	@Override
	public ConnectionInfo getConnectionInfo() {
		return this.connectionInfo;
	}
	
	public TableData getSelectedTable() {
		return selectedTable;
	}
	
	/**
	 * A different table, compared by qualified name with null handled, clears both column lists.
	 * Reselecting the same table keeps them.
	 */
	public void setSelectedTable(TableData selectedTable) {
		if(!equals(this.selectedTable, selectedTable)) {
			this.availableColumns.clear();
			this.selectedColumns.clear();
		}
		
		this.selectedTable = selectedTable;
	}
	
	private boolean equals(TableData a, TableData b) {
		if(a == b) { return true; }
		if(a != null) { return a.equals(b); }
		return false;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		if(sql == null) {
			this.sql = "";
		} else {
			this.sql = sql;
		}
	}

	public boolean isUseQueryString() {
		return useQueryString;
	}

	public void setUseQueryString(boolean useQueryString) {
		this.useQueryString = useQueryString;
	}

	public Set<ColumnData> getSelectedColumns() {
		return Collections.unmodifiableSet(this.selectedColumns);
	}

	public void resetSelectedColumns() {
		this.selectedColumns.clear();
	}

	public void selectAllColumns() {
		resetSelectedColumns();
		// setSelectedColumns resets the set again and then copies the available columns into it.
		setSelectedColumns(getAvailableColumns());
	}
	
	public void setSelectedColumns(Collection<ColumnData> selectedColumns) {
		resetSelectedColumns();
		if(selectedColumns != null) {
			this.selectedColumns.addAll(selectedColumns);
		}
	}

	public void selectColumn(ColumnData column) {
		if(column != null) {
			this.selectedColumns.add(column);
		}
	}
	
	public void unselectColumn(ColumnData column) {
		if(column != null) {
			this.selectedColumns.remove(column);
		}
	}
	
	@Override
	public List<TableData> getAvailableTables() {
		return Collections.unmodifiableList(this.availableTables);
	}
	
	public List<ColumnData> getAvailableColumns() {
		return Collections.unmodifiableList(this.availableColumns);
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		if(limit < 0) {
			this.limit = 0;
		} else {
			this.limit = limit;
		}
	}
	
	/**
	 * A null name or value writes nothing, so a null field is absent from the saved element and
	 * reads back as null through getText.
	 */
	public static void addText(Element container, String name, String value) {
		if(name != null && value != null) {
			Element element = container.addElement(name);
			element.setText(value);
		}
	}

	public static String getText(Element container, String name) {
		Element element = container.element(name);
		if(element == null) {
			return null;
		}
		return element.getText();
	}

	public void refreshAvailableTables() throws DbAdapterException {
		// The list is cleared before the query runs, so a failed query leaves it empty. The
		// selected table is not touched.
		this.availableTables.clear();
		this.availableTables.addAll(connectionInfo.connectAndGetTableList());
	}

	public void refreshAvailableColumns() throws DbAdapterException {
		// Without a selected table the list stays empty. Selected columns are left as they are.
		this.availableColumns.clear();
		if(this.selectedTable != null) {
			this.availableColumns.addAll(connectionInfo.connectAndGetColumnList(this.selectedTable));
		}
	}
}
