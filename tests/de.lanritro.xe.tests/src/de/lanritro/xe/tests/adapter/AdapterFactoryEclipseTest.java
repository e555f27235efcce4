/*
 * Checks that AdapterFactoryEclipse lists the CSV adapter with its display name and editor class,
 * and that makeAdapter builds a CSVAdapter from an Adapter element and applies its Parameter
 * values.
 */
package de.lanritro.xe.tests.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.lanritro.xe.adapter.AdapterFactoryEclipse;
import de.lanritro.xe.adapter.AdapterInfo;
import de.lanritro.xe.adapter.csv.CSVAdapter;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * The adapter types come from the extension point de.lanritro.xe.adapter.adapter.
 */
public class AdapterFactoryEclipseTest {

	@Test
	public void listsAndMakesCsvAdapter() throws Exception {
		AdapterFactoryEclipse factory = new AdapterFactoryEclipse();
		AdapterInfo csv = null;
		// If the CSV adapter is listed more than once, the last entry is the one checked.
		for (AdapterInfo info : factory.getAvailableAdapters()) {
			if (CSVAdapter.class.getName().equals(info.getClassName())) {
				csv = info;
			}
		}
		assertNotNull(csv);
		assertEquals("CSV Adapter", csv.getDisplayName());
		assertEquals("de.lanritro.xe.adapter.csv.ui.CSVAdapterEditorUI", csv.getEditorClassName());

		// Only DELIMITER is given, so the assertion checks that a single Parameter reaches the
		// adapter.
		CSVAdapter adapter = (CSVAdapter) factory.makeAdapter(DocumentHelper.parseText(
				"<Adapter class=\"de.lanritro.xe.adapter.csv.CSVAdapter\"><Parameter name=\"DELIMITER\" value=\"|\"/></Adapter>"));
		assertEquals("|", adapter.getDelimiter());
	}
}
