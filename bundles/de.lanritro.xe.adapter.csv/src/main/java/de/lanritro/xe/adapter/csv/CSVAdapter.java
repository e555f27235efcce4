/*
 * Converts between CSV text and a flat XML tree in both directions, using one shared set of
 * settings. configure copies named Parameter children of a configuration element into the fields
 * through setParameter, and saveConfiguration writes the same settings back as Parameter elements,
 * keeping any user comment per name. executeAsReader decodes the input with the configured charset
 * and parses it with a plain or Excel-style parser. CSVReader turns the parsed lines into SAX
 * events that build a dom4j document, which is then written out as XML. executeAsWriter reverses
 * this: it reads XML whose root children are rows and whose grandchildren are fields, then prints
 * one CSV line per row. Both execute methods read the fields when called, so settings must be
 * configured before the run they should affect.
 */
package de.lanritro.xe.adapter.csv;

import com.Ostermiller.util.CSVParse;
import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.CSVPrint;
import com.Ostermiller.util.CSVPrinter;
import com.Ostermiller.util.ExcelCSVParser;
import com.Ostermiller.util.ExcelCSVPrinter;

import de.lanritro.common.Toolbox;
import de.lanritro.xe.adapter.AdapterType;
import de.lanritro.xe.adapter.InputAdapter;
import de.lanritro.xe.adapter.OutputAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXContentHandler;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class CSVAdapter implements InputAdapter, OutputAdapter {

  private static final String COLUMNNAMESINFIRSTROW = "COLUMN_NAMES_IN_FIRST_ROW";
  private static final String DELIMITER = "DELIMITER";
  private static final String QUOTE = "QUOTE";
  private static final String ROWNAME = "ROW_NAME";
  private static final String ROOTNAME = "ROOT_NAME";
  private static final String EXCEL = "EXCEL";
  private static final String INCHARSET = "InCharSet";
  private static final String NTRF_NAME = "ntrf";
  /**
   * In non-Excel mode these two strings pair up position by position as escape letters and their
   * replacements, so a backslash followed by n in a field reads as a newline and one followed by t
   * reads as a tab.
   */
  private static final String NTRF_VALUE = "\n\t\r\f";

  /**
   * Only the first character of delimiter and quote is used, and null or empty leaves the parser's
   * or printer's own default; for example, a delimiter of "||" splits on '|'.
   */
  private String delimiter = ";";
  private String quote = "\"";
  /**
   * excel and columnNamesinFirstRow are only ever set through Boolean.valueOf, which never returns
   * null, so the unboxing in isExcel and isColumnNamesinFirstRow cannot fail.
   */
  private Boolean excel = Boolean.FALSE;
  private Boolean columnNamesinFirstRow = Boolean.FALSE;
  private String rowName = "row";
  private String rootName = "root";
  /**
   * Also used as the output encoding by executeAsWriter, but always read through getInCharSet,
   * which yields null for an empty, unsupported or malformed name.
   */
  private String inCharSet = "UTF-8";
  /** The user's comment per parameter name; a parameter without one has no user_comment. */
  private final Map<String, String> comments = new HashMap<String, String>();

  /**
   * Builds one detached Parameter element whose value is whatever the getter returned; the comment
   * is looked up under the same parameter name.
   */
  private void addElementToList(List<Element> theList, String elementName, String elementValue) {
    theList.add(DocumentHelper.createElement("Parameter").addAttribute("name", elementName)
        .addAttribute("value", elementValue).addAttribute(USER_COMMENT, comments.get(elementName)));
  }

  private CSVParse buildCsvReader(Reader streamReader) {
    CSVParse parser;
    // Only the plain parser gets the extra escape letters; the Excel-style parser is used without
    // them.
    if (isExcel()) {
      parser = new ExcelCSVParser(streamReader);
    } else {
      CSVParser temp = new CSVParser(streamReader);
      temp.setEscapes(NTRF_NAME, NTRF_VALUE);
      parser = temp;
    }
    if (getDelimiter() != null && getDelimiter().length() != 0) {
      parser.changeDelimiter(getDelimiter().toCharArray()[0]);
    }
    if (getQuote() != null && getQuote().length() != 0) {
      parser.changeQuote(getQuote().toCharArray()[0]);
    }

    return parser;
  }

  /**
   * Mirrors buildCsvReader, so text written here with the same settings uses the same dialect,
   * delimiter and quote that reading expects.
   */
  private CSVPrint buildCsvWriter(Writer outWriter) {
    CSVPrint printer;
    if (isExcel()) {
      printer = new ExcelCSVPrinter(outWriter);
    } else {
      printer = new CSVPrinter(outWriter);
    }
    if (getDelimiter() != null && getDelimiter().length() != 0) {
      printer.changeDelimiter(getDelimiter().toCharArray()[0]);
    }
    if (getQuote() != null && getQuote().length() != 0) {
      printer.changeQuote(getQuote().toCharArray()[0]);
    }

    return printer;
  }

  @Override
  public void configure(Element configurationElement) {

    // A parameter missing from the element keeps its current value.
    fillParameter(configurationElement, DELIMITER);
    fillParameter(configurationElement, QUOTE);
    fillParameter(configurationElement, ROOTNAME);
    fillParameter(configurationElement, ROWNAME);
    fillParameter(configurationElement, COLUMNNAMESINFIRSTROW);
    fillParameter(configurationElement, EXCEL);
    fillParameter(configurationElement, INCHARSET);

  }

  @Override
  public void executeAsReader(InputStream is, OutputStream out) throws Exception {

    // getInCharSet can hand null to the reader factory here when the configured name is unusable.
    Reader streamReader = Toolbox.createReader(getInCharSet(), is);
    CSVParse csvParser = buildCsvReader(streamReader);

    CSVReader reader = new CSVReader(csvParser, this);

    // CSVReader pushes SAX events for the root, row and column elements straight into this
    // handler, which assembles them into an in-memory dom4j document.
    SAXContentHandler dom4jBuilder = new SAXContentHandler();

    reader.parse(dom4jBuilder);

    Document docu = dom4jBuilder.getDocument();

    XMLWriter writer = new XMLWriter(out);
    writer.write(docu);
    writer.close();

  }

  @Override
  public void executeAsWriter(InputStream is, OutputStream out) throws Exception {
    SAXReader saxReader = new SAXReader();
    // These three features stop the parser from reading external entities or loading an external
    // DTD named in the input's DOCTYPE.
    saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Document doc = saxReader.read(is);
    Element rootElement = doc.getRootElement();

    // Each root child is treated as a row and each of its children as a field; the element names
    // are not checked, so ROOT_NAME and ROW_NAME play no part in this direction.
    List<Element> rowElements = rootElement.elements();
    List<String[]> lines = new ArrayList<String[]>();
    String[] header = null;
    for (int i = 0; i < rowElements.size(); i++) {

      Element rowElement = rowElements.get(i);
      List<Element> columnElements = rowElement.elements();
      // Rows keep their own field count, so a row with fewer children than the first yields a
      // shorter CSV line.
      String[] lineText = new String[columnElements.size()];
      // Header names come only from the first row's child element names; for example,
      // <row><id>1</id><name>x</name></row> gives the header id, name.
      if (i == 0) {
        header = new String[columnElements.size()];
      }
      for (int j = 0; j < columnElements.size(); j++) {
        Element columnElement = columnElements.get(j);
        if (i == 0) {
          header[j] = columnElement.getName();
        }
        lineText[j] = columnElement.getText();
      }

      // The first row is written as data too, whether or not a header line is printed.
      lines.add(lineText);
    }

    Writer outWriter = Toolbox.createWriter(getInCharSet(), out);
    CSVPrint print = buildCsvWriter(outWriter);

    // header stays null when the root has no children, so an empty document prints no CSV lines.
    if (isColumnNamesinFirstRow() && header != null) {
      print.writeln(header);
    }

    for (String[] line : lines) {
      print.println(line);
    }

    // Flushing first pushes the buffered CSV text into the writer before the writer and the stream
    // beneath it are closed.
    print.flush();
    outWriter.close();
    out.close();
  }

  private void fillParameter(Element configurationElement, String paramName) {
    // paramName is always one of this class's constants, so the quoted XPath literal is fixed
    // text; the path selects direct Parameter children of the given element.
    XPath path =
        DocumentHelper.createXPath("Parameter[@name='" + paramName + "']");
    // If several Parameter elements share a name, only the first counts. With none, nothing is set.
    List<?> elements = path.selectNodes(configurationElement);
    Element selectedElement = null;
    String elementValue = null;
    if (!elements.isEmpty()) {
      selectedElement = (Element) elements.get(0);
      elementValue = selectedElement.attributeValue("value");
      // A Parameter without a value attribute passes null, which clears a string setting or makes
      // a Boolean setting false.
      setParameter(paramName, elementValue);
      // The comment is stored even when it is null, replacing any earlier comment for that name.
      comments.put(paramName, selectedElement.attributeValue(USER_COMMENT));
    }

  }

  @Override
  public void generateInputExampleForOutputAdapter(InputStream in, OutputStream out)
      throws Exception {

    // Both example generators run the CSV-to-XML direction, whichever role the example is for.
    executeAsReader(in, out);

  }

  @Override
  public void generateOutputExampleForInputAdapter(InputStream in, OutputStream out)
      throws Exception {

    executeAsReader(in, out);
  }

  @Override
  public boolean generatesOutput() {

    return true;
  }

  @Override
  public List<String> getCommonFileExtensions() {

    return null;
  }

  public String getDelimiter() {
    return delimiter;
  }

  public String getInCharSet() {
    // Charset.isSupported throws for a syntactically illegal name instead of returning false, so
    // such a name also gives null.
    try {
      if (inCharSet != null && inCharSet.length() > 0 && Charset.isSupported(inCharSet)) {
        return inCharSet;
      } else {
        return null;
      }
    } catch (IllegalCharsetNameException e) {
      return null;
    }
  }

  /**
   * Lists the seven settings in a fixed order; the charset entry holds getInCharSet's result, so a
   * name it rejects is not saved as given.
   */
  public List<Element> getParamsAsElement() {
    List<Element> paramsAsElements = new ArrayList<Element>();
    addElementToList(paramsAsElements, DELIMITER, getDelimiter());
    addElementToList(paramsAsElements, QUOTE, getQuote());
    addElementToList(paramsAsElements, ROOTNAME, getRootName());
    addElementToList(paramsAsElements, ROWNAME, getRowName());
    addElementToList(paramsAsElements, COLUMNNAMESINFIRSTROW,
        String.valueOf(isColumnNamesinFirstRow()));
    addElementToList(paramsAsElements, EXCEL, String.valueOf(isExcel()));
    addElementToList(paramsAsElements, INCHARSET, getInCharSet());
    return paramsAsElements;
  }

  public String getQuote() {
    return quote;
  }

  public String getRootName() {
    return rootName;
  }

  public String getRowName() {
    return rowName;
  }

  @Override
  public AdapterType getType() {
    return AdapterType.BOTH;
  }

  public boolean isColumnNamesinFirstRow() {
    return columnNamesinFirstRow;
  }

  public boolean isExcel() {
    return excel;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean requiresInput() {
    return true;
  }

  @Override
  public void saveConfiguration(Element container) {
    List<Element> paramsAsElement = getParamsAsElement();
    for (Element param : paramsAsElement) {
      container.add(param.createCopy());
    }

  }

  public void setComment(String name, String comment) {
    comments.put(name, comment);
  }

  /**
   * Unknown names are ignored, and a null name fails at the first equals call. Boolean settings
   * become true only for "true" in any letter case, so "yes" or "1" gives false.
   */
  public void setParameter(String name, String value) {
    if (name.equals(DELIMITER)) {
      delimiter = value;
    } else if (name.equals(QUOTE)) {
      quote = value;
    } else if (name.equals(ROOTNAME)) {
      rootName = value;
    } else if (name.equals(ROWNAME)) {
      rowName = value;
    } else if (name.equals(COLUMNNAMESINFIRSTROW)) {
      columnNamesinFirstRow = Boolean.valueOf(value);
    } else if (name.equals(EXCEL)) {
      excel = Boolean.valueOf(value);
    } else if (name.equals(INCHARSET)) {
      inCharSet = value;
    }
  }

}
