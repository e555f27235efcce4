package de.lanritro.xe.adapter.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.lanritro.xe.adapter.Adapter;
import de.lanritro.xe.adapter.AdapterFactoryClasspath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * The CSV adapter as the exported jar runs it: made by AdapterFactoryClasspath from a .xea.
 */
public class CSVAdapterTest {

	/** A hand-written .xea: the parameters it leaves out keep their defaults. */
	private static final String XEA = "<Adapter class=\"de.lanritro.xe.adapter.csv.CSVAdapter\">"
			+ "<Parameter name=\"DELIMITER\" value=\";\"/>"
			+ "<Parameter name=\"COLUMN_NAMES_IN_FIRST_ROW\" value=\"true\"/></Adapter>";

	private final AdapterFactoryClasspath factory = new AdapterFactoryClasspath();

	private CSVAdapter makeAdapter() throws Exception {
		return (CSVAdapter) factory.makeAdapter(DocumentHelper.parseText(XEA));
	}

	@Test
	public void factoryMakesConfiguredAdapterFromXea() throws Exception {
		Adapter adapter = factory.makeAdapter(DocumentHelper.parseText(XEA));
		assertNotNull(factory.asInputOrNull(adapter));
		assertNotNull(factory.asOutputOrNull(adapter));
		CSVAdapter csv = (CSVAdapter) adapter;
		assertEquals(";", csv.getDelimiter());
		assertEquals(true, csv.isColumnNamesinFirstRow());
		assertEquals("row", csv.getRowName());
		assertEquals("UTF-8", csv.getInCharSet());
	}

	@Test
	public void csvToXml() throws Exception {
		String csv = "id;name;note\n1;;\"a;b\"\n2;Bob;x\u0001y;more\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		makeAdapter().executeAsReader(new ByteArrayInputStream(csv.getBytes("UTF-8")), out);

		Element root = DocumentHelper.parseText(out.toString("UTF-8")).getRootElement();
		assertEquals("root", root.getName());
		List<Element> rows = root.elements("row");
		assertEquals(2, rows.size());
		assertEquals(3, rows.get(0).elements().size());
		assertEquals("1", rows.get(0).elementText("id"));
		assertEquals("", rows.get(0).elementText("name"));
		assertEquals("a;b", rows.get(0).elementText("note"));
		assertEquals("Bob", rows.get(1).elementText("name"));
		assertEquals("xy", rows.get(1).elementText("note"));
		assertEquals("more", rows.get(1).elementText("Column_4"));
	}

	@Test
	public void xmlToCsvWithHeader() throws Exception {
		String xml = "<root><row><id>1</id><name/><note>a;b</note></row>"
				+ "<row><id>2</id><name>Bob</name><note>x</note></row></root>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		makeAdapter().executeAsWriter(new ByteArrayInputStream(xml.getBytes("UTF-8")), out);

		assertEquals("id;name;note\n1;;\"a;b\"\n2;Bob;x\n", out.toString("UTF-8"));
	}
}
