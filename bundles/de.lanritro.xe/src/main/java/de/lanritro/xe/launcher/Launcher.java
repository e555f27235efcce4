/*
 * A command-line entry point run in the launched VM. It reads flags into static fields, then
 * applies the stylesheet to the XML file and prints the result to standard output.
 * processArguments must run before processXSLT. For processor 1, processXSLT first adds Saxon's
 * jar to the class path and selects Saxon's factory. Missing-file and transformation errors are
 * printed to standard error, not thrown.
 */
package de.lanritro.xe.launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class Launcher {

  public static final String ID = "de.lanritro.xe.launcher.Launcher";
  
  // default processor; "1" selects Saxon
  static String processorID = "0";
  static String libsDir = "";
  
  static File xslt = null;
  static File xml = null;
  static Properties xslParameters = new Properties();
  
  public static void main(String[] args) {
    
    processArguments(args);
    try {
      processXSLT();
    } catch (FileNotFoundException fnfe) {
      System.err.println(fnfe.getLocalizedMessage());
    } catch (TransformerException transformerException) {
      System.err.println(transformerException.getLocalizedMessage());
    }
  }

  private static void processArguments(String[] args) {
    int i = 0;
    // Each recognised flag consumes the next argument as its value, and unrecognised words are
    // skipped. A recognised flag given as the last argument throws ArrayIndexOutOfBoundsException.
    while (i < args.length) {
      String command = args[i++];
      if (command.equals("-processor")) {
        processorID = args[i++];
      }
      if (command.equals("-libsdir")) {
        libsDir = args[i++];
      }
      if (command.equals("-xslt")) {
        xslt = new File(args[i++]);
      }
      if (command.equals("-xml")) {
        xml = new File(args[i++]);
      }
      if (command.equals("-param")) {
        String param = args[i++];
        // "-param a=b=c" stores key a with value "b=c"; a parameter without '=' gives index -1,
        // and substring then throws.
        int separatorIndex = param.indexOf("=");
        String key = param.substring(0, separatorIndex);
        String value = param.substring(separatorIndex + 1, param.length());
        xslParameters.setProperty(key, value);
      }
    }
  }
  
  private static void processXSLT() throws TransformerException, FileNotFoundException {
    // Danger, transformerFactoryImplementationClass must be called before TransformerFactory
    // gets initialized.
    if (processorID.equals("1"))
    {
      try
      {
        ClassPathHacker.addFile(new File(libsDir, "saxon9.jar"));
      }
      catch (IOException e)
      {
        // A failure to add the jar is only printed, and the factory property below is still set.
        e.printStackTrace();
      }
      
      System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");
    }
    
    TransformerFactory transFactory = TransformerFactory.newInstance();
    // The stylesheet is compiled first, then parameters are set on the transformer before the
    // transform runs.
    // The system ids let relative includes, imports and document() calls resolve.
    Transformer transformer = transFactory.newTransformer(new StreamSource(new FileInputStream(xslt), xslt.toURI().toString()));
    
    // Each -param pair is handed to the compiled stylesheet as a string parameter.
    for (Object name : xslParameters.keySet())
    {
      String key = (String)name;
      transformer.setParameter(key, xslParameters.getProperty(key));
    }
    
    StreamSource source = new StreamSource(new FileInputStream(xml), xml.toURI().toString());
    StreamResult result = new StreamResult();
    
    // gets changed during transformation
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    result.setOutputStream(baos);
    
    transformer.transform(source, result);
    // The bytes are decoded with the platform default charset, whatever encoding the stylesheet's
    // output declares.
    System.out.println(new String(baos.toByteArray()));
    try
    {
      baos.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
