/*
 * Holds JDBC connection settings and opens connections by loading and instantiating the driver
 * class directly rather than through DriverManager. makeConnection is the single entry point for
 * the connection test and for the table and column metadata queries. Each of those closes what it
 * opens before returning. The setters turn null into an empty string, so the fields are never null
 * and loadFrom accepts a container that lacks some elements. The settings round-trip through
 * saveTo and loadFrom as child elements.
 */
package de.lanritro.xe.adapter.db;

import static de.lanritro.xe.adapter.db.DBReaderAdapter.addText;
import static de.lanritro.xe.adapter.db.DBReaderAdapter.getText;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.dom4j.Element;

public class ConnectionInfo {

	private static final String COLUMN_NAME = "COLUMN_NAME"; //$NON-NLS-1$
	private static final String TABLE_SCHEM = "TABLE_SCHEM"; //$NON-NLS-1$
	private static final String TABLE_NAME = "TABLE_NAME"; //$NON-NLS-1$
	private static final String TYPE_NAME = "TYPE_NAME"; //$NON-NLS-1$
	private static final String NULLABLE = "NULLABLE"; //$NON-NLS-1$
	private static final String TABLE_CAT = "TABLE_CAT"; //$NON-NLS-1$
	private static final String TABLE = "TABLE"; //$NON-NLS-1$
	private static final String VIEW = "VIEW"; //$NON-NLS-1$
	
	public static final String JDBCURL = "JdbcUrl";
	public static final String DRIVERCLASS = "DriverClass";
	public static final String USERNAME = "Username";
	public static final String PASSWORD = "Password";
	
	private String jdbcUrl = "";
	private String driverClass = "";
	private String username = "";
	private String password = "";
	
	private String makeNotNull(String value) {
		if(value == null) return "";
		return value;
	}
	
	public String getJdbcUrl() {
		return jdbcUrl;
	}
	
	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = makeNotNull(jdbcUrl);
	}
	
	public String getDriverClass() {
		return driverClass;
	}
	
	public void setDriverClass(String driverClass) {
		this.driverClass = makeNotNull(driverClass);
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = makeNotNull(username);
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = makeNotNull(password);
	}

	public Connection makeConnection() throws DbAdapterException {
		try {
			final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			
			Driver driver = null;
			
			// The driver is loaded and initialized through the thread's context class loader. An
			// empty driverClass fails here with ClassNotFoundException, which is reported as
			// DriverClassNotFoundException.
			final Class<?> driverClazz = Class.forName(driverClass, true, classLoader);   			
			// A ClassCastException from this cast is not caught in this method. It propagates to
			// testConnection, which reports DRIVER_INVALID.
			driver = (Driver)driverClazz.newInstance();

			Properties properties = null;
			// Credentials are passed only if at least one of them is non-empty; otherwise connect
			// receives null properties.
			if (!username.isEmpty() || !password.isEmpty()) {
				properties = new Properties();
				properties.put("user", username); //$NON-NLS-1$
				properties.put("password", password); //$NON-NLS-1$
			}
			
			boolean acceptedURL = driver.acceptsURL(jdbcUrl);
			// A driver that rejects the URL is turned into an SQLException, so the caller sees it
			// as a DbAdapterException.
			if(!acceptedURL) { throw new SQLException("SQL Exception: unknown URL"); }
			
			// Driver.connect may return null when the driver does not handle the URL, and callers
			// receive that null.
			return driver.connect(jdbcUrl, properties);
						
		} catch (ClassNotFoundException e) {
			throw new DriverClassNotFoundException("Database driver class not found: " //$NON-NLS-1$
					+ e.getMessage(), e);
		} catch (SQLException e) {
			throw new DbAdapterException(e);
		} catch (InstantiationException e) {
			throw new DbAdapterException("Unable to create Database driver instance.", e);
		} catch (IllegalAccessException e) {
			throw new DbAdapterException("Unable to create Database driver instance.", e);
		}
	}
	
	/**
	 * Maps the outcome of makeConnection to a ConnectionResult: a connection means OK and null
	 * means DATABASE_NOT_FOUND. The probe connection is closed in finally. An SQLException from
	 * that close is also reported as DATABASE_NOT_FOUND.
	 */
	public ConnectionResultHolder testConnection() {
		Connection c = null;
		try {
			try {
				c = makeConnection();
				if(c != null) {
					return new ConnectionResultHolder(ConnectionResult.OK);
				} else {
					return new ConnectionResultHolder(ConnectionResult.DATABASE_NOT_FOUND);
				}
			} finally {
				if(c != null) { c.close(); }
			}
		} catch (DriverClassNotFoundException e) {
			return new ConnectionResultHolder(ConnectionResult.DRIVER_NOT_FOUND, e);
		} catch (DbAdapterException e) {
			return new ConnectionResultHolder(ConnectionResult.DATABASE_NOT_FOUND, e);
		} catch (SQLException e) {
			return new ConnectionResultHolder(ConnectionResult.DATABASE_NOT_FOUND, e);
		} catch (ClassCastException e) {
			// The driver class does not implement java.sql.Driver.
			return new ConnectionResultHolder(ConnectionResult.DRIVER_INVALID, e);
		}
	}

	public void saveTo(Element container) {
		addText(container, JDBCURL, jdbcUrl);
		addText(container, DRIVERCLASS, driverClass);
		addText(container, USERNAME, username);
		addText(container, PASSWORD, password);
	}

	/**
	 * Missing elements make getText return null, which the setters store as empty strings.
	 */
	public void loadFrom(Element container) {
		setJdbcUrl(getText(container, JDBCURL));
		setDriverClass(getText(container, DRIVERCLASS));
		setUsername(getText(container, USERNAME));
		setPassword(getText(container, PASSWORD));
	}

	/**
	 * Lists every table and view the driver reports, across all catalogs and schemas, as TableData
	 * built from name, schema and catalog. The result set is closed before the connection. Any
	 * SQLException, including one thrown by close, becomes a DbAdapterException.
	 */
	List<TableData> connectAndGetTableList() throws DbAdapterException {
		try {
			List<TableData> tableList = new ArrayList<TableData>();
	            Connection connection = null;
	            try {
	                connection = makeConnection();
	                DatabaseMetaData metaData = connection.getMetaData();
	                ResultSet result = null;
	
	                try
	                {
	                    result = metaData.getTables( null, null, null, new String[] { TABLE, VIEW } );
	                    while ( result.next() ) {   			
	                        tableList.add(new TableData(result.getString(TABLE_NAME), result.getString(TABLE_SCHEM), result.getString(TABLE_CAT)));
	                    }
	                }
	                finally
	                {
	                    if ( result != null ) { result.close(); }
	                }
	            }
	            finally {
	                if(connection != null) { connection.close(); }
	            }
	            return tableList;
	        } catch(SQLException e) {
	                throw new DbAdapterException(e);
	        }
	}
	
	/**
	 * The table name is used as a metadata pattern within the table's catalog and schema.
	 */
	List<ColumnData> connectAndGetColumnList(TableData table) throws DbAdapterException {
		List<ColumnData> columnList = new ArrayList<ColumnData>();
		ResultSet result = null;
		
		try {
		    Connection connection = null;
		    try {
		        connection = makeConnection();
		        DatabaseMetaData metaData = connection.getMetaData();
		
		        try {
		            // A null column pattern requests every column. The schema and table name in
		            // each ColumnData come from the metadata row, not from the given table.
		            result = metaData.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
		
		            while ( result.next() ) {
		                columnList.add(new ColumnData ( result.getString(COLUMN_NAME), result.getString(TABLE_SCHEM), result.getString(TABLE_NAME), result.getString(TYPE_NAME), result.getString(NULLABLE)));
		            }
		
		        }
		        finally {
		            if ( result != null ) { result.close(); }
		        }
		    }
		    finally {
		        if(connection != null) { connection.close(); }
		    }
		} catch(SQLException e) {
		    throw new DbAdapterException(e);
		}
		return columnList;
	}
}
