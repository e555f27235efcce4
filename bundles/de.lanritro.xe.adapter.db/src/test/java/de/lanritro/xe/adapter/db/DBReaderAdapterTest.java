/*
 * Builds a Derby database once per class in a temporary folder and runs the DB reader against it
 * in three ways: through a .xea made by AdapterFactoryClasspath, through the connection test, and
 * through column selection. Every test uses the url set in createDatabase, which @BeforeClass runs
 * first.
 */
package de.lanritro.xe.adapter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.xe.adapter.AdapterFactoryClasspath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DB reader on an embedded Derby database: the rows as XML, the connection test, the column
 * list and the generated select.
 */
public class DBReaderAdapterTest {

	private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String url;

	@BeforeClass
	public static void createDatabase() throws Exception {
		// The database lives under the class rule's folder, which is removed after the class has
		// run.
		url = "jdbc:derby:" + new File(tmp.getRoot(), "db").getPath();
		ConnectionInfo info = new ConnectionInfo();
		// create=true appears only on this first connection. The tests use the plain url, so a
		// wrong database name is not silently created.
		info.setJdbcUrl(url + ";create=true");
		info.setDriverClass(DRIVER);
		Connection c = info.makeConnection();
		try {
			Statement s = c.createStatement();
			s.execute("create table person(id int, name varchar(20), born date)");
			// Row 2 has a null name and row 3 has a null date; the isNull checks below rely on
			// this.
			s.execute("insert into person values (1, 'Ann', '1990-05-17'), (2, null, '2001-12-24'), (3, 'Bob', null)");
			// a table of the same name in another schema
			s.execute("create table other.person(extra int)");
		} finally {
			c.close();
		}
	}

	@Test
	public void xeaGivesAllRowsAndThePreviewItsLimit() throws Exception {
		String xea = "<Adapter class='de.lanritro.xe.adapter.db.DBReaderAdapter'><Connection><JdbcUrl>" + url
				+ "</JdbcUrl><DriverClass>" + DRIVER + "</DriverClass></Connection>"
				+ "<Tables><Table selected='true'><Schema>APP</Schema><Name>PERSON</Name></Table></Tables><Columns>"
				+ "<Column selected='true'><Schema>APP</Schema><ColumnName>NAME</ColumnName><TableName>PERSON</TableName></Column>"
				+ "<Column selected='true'><Schema>APP</Schema><ColumnName>BORN</ColumnName><TableName>PERSON</TableName></Column>"
				+ "</Columns><Sql/><UseSql>false</UseSql><Limit>2</Limit></Adapter>";
		DBReaderAdapter adapter = (DBReaderAdapter) new AdapterFactoryClasspath().makeAdapter(DocumentHelper.parseText(xea));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The reader needs no input here, so null is passed as the input stream.
		adapter.executeAsReader(null, out);
		Document doc = DocumentHelper.parseText(out.toString("UTF-8"));
		// The query comment is the root's first node. The select names BORN before NAME, although
		// the .xea lists NAME first.
		assertEquals("Query used : select BORN, NAME from APP.PERSON", doc.getRootElement().node(0).getText());
		List<Element> rows = doc.getRootElement().elements("Row");
		// All three rows come back even though Limit is 2; the limit only cuts the preview below.
		assertEquals(3, rows.size());
		// The date column is written in timestamp form, with time and milliseconds.
		assertEquals("<Row><BORN>1990-05-17 00:00:00.000</BORN><NAME>Ann</NAME></Row>", rows.get(0).asXML());
		assertEquals("true", rows.get(1).element("NAME").attributeValue("isNull"));
		assertEquals("true", rows.get(2).element("BORN").attributeValue("isNull"));

		out.reset();
		adapter.generatePreview(out);
		assertEquals(2, DocumentHelper.parseText(out.toString("UTF-8")).getRootElement().elements("Row").size());

		adapter.setUseQueryString(true);
		adapter.setSql("select count(*) as n from person");
		out.reset();
		adapter.executeAsReader(null, out);
		// Derby stores the unquoted alias n as N, which gives the element its name.
		assertEquals("3", DocumentHelper.parseText(out.toString("UTF-8")).getRootElement().element("Row").elementText("N"));
	}

	@Test
	public void connectionTestReportsOkMissingDriverAndMissingDatabase() throws Exception {
		DBReaderAdapter adapter = new DBReaderAdapter();
		ConnectionInfo info = adapter.getConnectionInfo();
		info.setJdbcUrl(url);
		info.setDriverClass(DRIVER);
		assertEquals(ConnectionResult.OK, info.testConnection().getResult());
		adapter.refreshAvailableTables();
		// Table names come back in Derby's upper case, under the schema APP.
		assertTrue(adapter.getAvailableTables().contains(new TableData("PERSON", "APP", null)));

		// An unknown driver class gives DRIVER_NOT_FOUND, with the cause kept in the holder.
		info.setDriverClass("org.example.NoDriver");
		ConnectionResultHolder result = info.testConnection();
		assertEquals(ConnectionResult.DRIVER_NOT_FOUND, result.getResult());
		assertTrue(result.getException() instanceof DriverClassNotFoundException);

		info.setDriverClass(DRIVER);
		// Without create=true this url names no existing database, so the result is
		// DATABASE_NOT_FOUND.
		info.setJdbcUrl(url + "-missing");
		result = info.testConnection();
		assertEquals(ConnectionResult.DATABASE_NOT_FOUND, result.getResult());
		assertTrue(result.getException().getMessage(), result.getException().getMessage().contains("not found"));
	}

	@Test
	public void columnsOfTheChosenTableOnlyMakeTheSelect() throws Exception {
		DBReaderAdapter adapter = new DBReaderAdapter();
		adapter.getConnectionInfo().setJdbcUrl(url);
		adapter.getConnectionInfo().setDriverClass(DRIVER);
		adapter.setSelectedTable(new TableData("PERSON", "APP", ""));
		adapter.refreshAvailableColumns();
		// not the column of OTHER.PERSON
		assertEquals("[ID, NAME, BORN]", adapter.getAvailableColumns().toString());

		adapter.selectAllColumns();
		// Unselecting BORN after selecting all columns leaves ID and NAME, in table order, for the
		// generated select.
		adapter.unselectColumn(new ColumnData("BORN", "APP", "PERSON", null, null));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		adapter.executeAsReader(null, out);
		assertTrue(out.toString("UTF-8").contains("<!--Query used : select ID, NAME from APP.PERSON-->"));
	}
}
