package de.lanritro.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;

import org.dom4j.io.XMLWriter;

/**
 * Null-safe closing of streams and writers (failures are logged, never thrown) and small
 * conversions.
 */
public final class Utils {

	private Utils() {
	}

	public static void closeStream(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			CommonActivator.logException(e);
		}
	}

	public static void closeStream(OutputStream os) {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			CommonActivator.logException(e);
		}
	}

	public static void closeReader(Reader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			CommonActivator.logException(e);
		}
	}

	public static void closeWriter(Writer writer) {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			CommonActivator.logException(e);
		}
	}

	public static void closeXMLEventWriter(XMLEventWriter writer) {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (XMLStreamException e) {
			CommonActivator.logException(e);
		}
	}

	/**
	 * Flushes and closes the writer, so buffered output reaches its stream.
	 */
	public static void closeXMLWriter(XMLWriter writer) {
		try {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		} catch (IOException e) {
			CommonActivator.logException(e);
		}
	}

	/**
	 * Reads the stream to its end and decodes it; the stream stays open.
	 */
	public static String readInputStream(InputStream is, String charsetName) throws IOException {
		return new String(Toolbox.streamToArray(is), charsetName);
	}

	/**
	 * Maps a media type to a file extension with its dot, e.g. "text/html" to ".html". Unknown
	 * or null media types give ".xml".
	 */
	public static String getExtension(String mediaType) {
		if (mediaType == null) {
			return ".xml";
		}
		String type = mediaType.toLowerCase();
		if (type.contains("html")) {
			return ".html";
		}
		if (type.startsWith("text/plain")) {
			return ".txt";
		}
		return ".xml";
	}
}
