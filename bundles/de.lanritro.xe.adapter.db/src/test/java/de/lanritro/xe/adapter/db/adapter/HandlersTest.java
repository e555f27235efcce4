/*
 * Checks the JDBC handlers against an embedded Derby table that is created fresh for each test.
 * Every test hands a handler an <entry> element built from SQL, column and row XML. It then checks
 * the count the handler returns, the result elements it appends to the shared results list, and
 * the rows a plain select reads back. The handle and readBack helpers build the entry elements, so
 * a test passes only the inner XML.
 */
package de.lanritro.xe.adapter.db.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writing XML rows into an embedded Derby database with the JDBC handlers, read back with a query.
 */
public class HandlersTest {

	/**
	 * The index of each column matches the position of a ? marker in the statement, as in the
	 * three-marker insert below; mode 'in' marks input parameters.
	 */
	private static final String COLUMNS = "<columns><column name='ID' type='integer' index='1' mode='in'/>"
			+ "<column name='NAME' type='varchar' index='2' mode='in'/><column name='BORN' type='date' index='3' mode='in'/></columns>";

	/**
	 * The second row has only ID, so READ_BACK expects its NAME and BORN back as empty elements
	 * marked isNull.
	 */
	private static final String ROWS = "<rowset><row><ID>1</ID><NAME>Ann</NAME><BORN>1990-05-17</BORN></row><row><ID>2</ID></row></rowset>";

	/**
	 * Column names come back upper case because Derby stores unquoted identifiers that way; the
	 * date follows the pattern that readBack passes.
	 */
	private static final String READ_BACK = "<row><ID>1</ID><NAME>Ann</NAME><BORN>1990-05-17</BORN></row>"
			+ "<row><ID>2</ID><NAME isNull=\"true\"/><BORN isNull=\"true\"/></row>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection connection;
	/**
	 * JUnit 4 creates a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<Element> results = new ArrayList<Element>();

	@Before
	public void createTable() throws Exception {
		// The TemporaryFolder rule gives each test a new folder, so create=true makes a new
		// database and the table below does not exist yet.
		connection = DriverManager.getConnection("jdbc:derby:" + new File(tmp.getRoot(), "db") + ";create=true");
		connection.createStatement().execute("create table person(id int, name varchar(20), born date)");
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	@Test
	public void preparedStatementInsertsEachRow() throws Exception {
		// Each of the two rows inserts one row, so the handler is expected to return 2, and the
		// second result element reads "1 rows affected".
		assertEquals(2, handle(new PreparedStatementHandler(), "<sql>insert into person values (?, ?, ?)</sql>" + COLUMNS + ROWS));
		assertEquals("1 rows affected", results.get(1).getText());
		assertEquals(READ_BACK, readBack("select * from person order by id"));
	}

	@Test
	public void preparedStatementBatchInsertsEachRowset() throws Exception {
		// The batch form is expected to give the same count of 2, with exactly two result
		// elements.
		assertEquals(2, handle(new PreparedStatementBatchHandler(), "<sql>insert into person values (?, ?, ?)</sql>" + COLUMNS + ROWS));
		assertEquals(2, results.size());
		assertEquals(READ_BACK, readBack("select * from person order by id"));
	}

	@Test
	public void statementBatchRunsEverySql() throws Exception {
		// The expected 4 is the sum of affected rows: 1 and 1 for the inserts, then 2 for the
		// update of both rows, which is the third result element.
		assertEquals(4, handle(new StatementBatchHandler(), "<sql>insert into person(id) values (1)</sql>"
				+ "<sql>insert into person(id) values (2)</sql><sql>update person set name = 'X'</sql>"));
		assertEquals("2 rows affected", results.get(2).getText());
		assertEquals("<row><N>2</N></row>", readBack("select count(*) as n from person where name = 'X'"));
	}

	@Test
	public void callableStatementSetsAndReturnsOutParameters() throws Exception {
		// Stores a database property through Derby's system procedure so that the second call has
		// a value to read.
		handle(new CallableStatementHandler(), "<sql>{call SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)}</sql>"
				+ "<columns><column name='KEY' type='varchar' index='1' mode='in'/><column name='VALUE' type='varchar' index='2' mode='in'/></columns>"
				+ "<rowset><row><KEY>xe.a</KEY><VALUE>one</VALUE></row></rowset>");
		// Cleared so that the last element taken below comes from the second call only.
		results.clear();
		// The ? before = is the function result, declared as the out column VALUE at index 1; the
		// key therefore moves to index 2.
		handle(new CallableStatementHandler(), "<sql>{? = call SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY(?)}</sql>"
				+ "<columns><column name='VALUE' type='varchar' index='1' mode='out'/><column name='KEY' type='varchar' index='2' mode='in'/></columns>"
				+ "<rowset><row><KEY>xe.a</KEY></row></rowset>");
		Element out = results.get(results.size() - 1);
		assertEquals("true", out.attributeValue("outparameters"));
		assertEquals("one", out.elementText("VALUE"));
	}

	@Test
	public void callableStatementBatchCallsEachRow() throws Exception {
		handle(new CallableStatementBatchHandler(), "<sql>{call SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)}</sql>"
				+ "<columns><column name='KEY' type='varchar' index='1' mode='in'/><column name='VALUE' type='varchar' index='2' mode='in'/></columns>"
				+ "<rowset><row><KEY>xe.b</KEY><VALUE>two</VALUE></row><row><KEY>xe.c</KEY><VALUE>three</VALUE></row></rowset>");
		assertEquals(2, results.size());
		// sysibm.sysdummy1 is Derby's one-row table, so the select yields one row holding the
		// property set by the second batch row.
		assertEquals("<row><C>three</C></row>", readBack("select SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('xe.c') as c from sysibm.sysdummy1"));
	}

	@Test
	public void batchCodesWithoutCountAddNoRows() throws Exception {
		// The proxy answers any method call with the same three codes, so executeBatch sees one
		// success without a count, one count of 3 and one failure.
		Statement statement = (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Statement.class },
				(proxy, method, args) -> new int[] { Statement.SUCCESS_NO_INFO, 3, Statement.EXECUTE_FAILED });
		// Only the real count adds rows, so 3 is expected, while the no-info code still yields a
		// result element carrying its text.
		assertEquals(3, DbTools.executeBatch(statement, "row", results));
		assertEquals("success, no info", results.get(0).getText());
	}

	@Test
	public void unknownTypeNameIsReported() throws Exception {
		try {
			// The misspelt type name has to fail with an SQLException that names it before fail()
			// is reached.
			handle(new PreparedStatementHandler(), "<sql>insert into person(id) values (?)</sql>"
					+ "<columns><column name='ID' type='integr' index='1' mode='in'/></columns>" + ROWS);
			fail();
		} catch (SQLException e) {
			assertEquals("Unknown SQL type: integr", e.getMessage());
		}
	}

	private long handle(Handler handler, String entry) throws Exception {
		// The entry is wrapped in an <entry> root; "row" names the result elements, which go into
		// the shared results list.
		return handler.handle(connection, DocumentHelper.parseText("<entry>" + entry + "</entry>").getRootElement(), "row", results, null,
				null, null);
	}

	/** The rows of the query as XML, dates as yyyy-MM-dd. */
	private String readBack(String sql) throws Exception {
		List<Element> rows = new ArrayList<Element>();
		// Reads through StatementHandler into a local list so the read-back rows do not mix with
		// the results of the test under way; the rows' XML is joined with nothing between them.
		new StatementHandler().handle(connection, DocumentHelper.parseText("<entry><sql>" + sql + "</sql></entry>").getRootElement(), "row",
				rows, "yyyy-MM-dd", null, null);
		StringBuilder xml = new StringBuilder();
		for (Element row : rows) {
			xml.append(row.asXML());
		}
		return xml.toString();
	}
}
