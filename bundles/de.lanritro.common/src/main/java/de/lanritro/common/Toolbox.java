/*
 * Static helpers that drain an input stream into a byte array and wrap streams in character
 * readers or writers. The String-named overloads resolve the name with Charset.forName, which
 * throws an unchecked exception for unknown names, and fall back to the platform default charset
 * when the name is null or empty. They then delegate to the Charset overloads.
 */
package de.lanritro.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Diese Klasse ist eine Sammlung von nützlichen Funktionen. Dabei muss 
 * vermieden werden, dass Abhänigkeiten über diese Klasse entstehen.
 */
public class Toolbox {
	public static byte[] streamToArray(InputStream source) 
		throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Neither stream is closed by the copy, so the caller still owns and must close the
		// source.
		streamCopy(source, baos);
		baos.close();
		return baos.toByteArray();
	}
	
	public static void streamCopy(InputStream source,
			OutputStream destination) 
		throws IOException {
		byte[] buffer = new byte[4096];
		int count = source.read(buffer);
		// Only -1 ends the loop, so a read returning 0 writes nothing and reads again.
		while(count != -1) {
			destination.write(buffer, 0, count);
			count = source.read(buffer);
		}
	}
	
	
	public static Reader createReader(String charsetName, InputStream is) 
		throws UnsupportedEncodingException {
		if (isNonEmptyString(charsetName)) {
			Charset charset = Charset.forName(charsetName);
			return createReader(charset, is);
		} else {
			return createReader(Charset.defaultCharset(), is);
		}
	}
	
	public static Reader createReader(Charset charset, InputStream is) 
		throws UnsupportedEncodingException {
		return new InputStreamReader(is, charset);
	}
	
	public static Writer createWriter(String charsetName, OutputStream os) 
	throws UnsupportedEncodingException {
		if (isNonEmptyString(charsetName)) {
			Charset charset = Charset.forName(charsetName);
			return createWriter(charset, os);
		} else {
			return createWriter(Charset.defaultCharset(), os);
		}
	}

	public static Writer createWriter(Charset charset, OutputStream os) 
	throws UnsupportedEncodingException {
		return new OutputStreamWriter(os, charset);
	}

	
	/**
	 * A whitespace-only string such as " " has length 1 and counts as non-empty.
	 */
	public static boolean isNonEmptyString(String value) {
		return (value != null) && (value.length() > 0);
	}

}
