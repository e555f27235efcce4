package de.lanritro.xe.adapter.csv;

import com.Ostermiller.util.CSVParse;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CSVReader {

  private final String EMPTY = "";
  private final String COL = "Column";
  private CSVParse parser;
  private CSVAdapter adapter;

  protected CSVReader() {
    // Dummy constructor
  }

  public CSVReader(CSVParse parser, CSVAdapter adapter) {
    if (parser == null) {
      throw new NullPointerException("parser is null");
    }
    if (adapter == null) {
      throw new NullPointerException("adapter is null");
    }
    this.parser = parser;
    this.adapter = adapter;
  }

  /**
   * Parse the document.
   *
   * @param chandler the ContentHandler object.
   * @exception java.io.IOException An IO exception from the parser, possibly from a byte stream or
   *            character stream supplied by the application.
   * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
   */
  public void parse(ContentHandler chandler) throws IOException, SAXException {
    if (chandler == null) {
      throw new NullPointerException("chandler is null");
    }
    chandler.startDocument();

    // The root element is always emitted, so empty input yields an empty root.
    chandler.startElement(EMPTY, adapter.getRootName(), adapter.getRootName(), new AttributesImpl());
    String[] fields;
    boolean columnsSet = false;
    String[] columns = null;
    while ((fields = parser.getLine()) != null) {
      if (!columnsSet) {
        columns = new String[fields.length];
        // The header line sets the element names and is itself skipped, not emitted as a row.
        if (adapter.isColumnNamesinFirstRow()) {
          for (int i = 0; i < fields.length; i++) {
            columns[i] = fields[i];
          }
          columnsSet = true;
          continue;
        } else {
          // generated names are rebuilt per line to match each line's field count
          for (int i = 0; i < fields.length; i++) {
            // Example: a line of three fields gives Column_1, Column_2, Column_3.
            columns[i] = COL + '_' + (i + 1);
          }
        }
      }

      chandler.startElement(EMPTY, adapter.getRowName(), adapter.getRowName(), new AttributesImpl());
      for (int i = 0; i < fields.length; i++) {
        // A field past the end of the header line gets a generated name, e.g. Column_4.
        String column = i < columns.length ? columns[i] : COL + '_' + (i + 1);
        chandler.startElement(EMPTY, column, column, new AttributesImpl());

        char[] ch = XML10Support.filterToValidXmlString(fields[i]).toCharArray();

        chandler.characters(ch, 0, ch.length);
        chandler.endElement(EMPTY, column, column);
      }
      chandler.endElement(EMPTY, adapter.getRowName(), adapter.getRowName());

    }
    // Closes the root only after all lines are read, then ends the document.
    chandler.endElement(EMPTY, adapter.getRootName(), adapter.getRootName());
    chandler.endDocument();
  }

}
