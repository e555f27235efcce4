package de.lanritro.xe.adapter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The input stream of executeAsWriter may be null. generatesOutput tells whether the writer
 * transforms input or produces new output.
 */
public interface OutputAdapter extends Adapter 
{
	/**
	 * Writes to out or generates output
	 * @param in Can be null
	 * @param out
	 * @throws Exception
	 */
	public void executeAsWriter(InputStream in, OutputStream out) throws Exception;
	
	
	/**
	 * 
	 * @return true if the writer transforms input or generates a new one.
	 */
	public boolean generatesOutput();
	
	/**
	 * Generates an input example for the output adapter. 
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void generateInputExampleForOutputAdapter (InputStream in, OutputStream out) throws Exception;
}
