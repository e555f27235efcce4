package de.lanritro.xe.adapter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A reader either produces data itself or consumes the input stream. Callers check requiresInput
 * to decide whether a stream must be passed to executeAsReader.
 */
public interface InputAdapter extends Adapter  {
	
	/**
	 * Transforms origin (parameter==null) or transforme/reads/consumes the input stream and writes to output.
	 * This Method can used in derserializer context, if requiresInput()==false  
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void executeAsReader(InputStream in, OutputStream out) throws Exception;
	
	/**
	 * Indicates if this adapter needs a input stream (e.g. XSLT Adapter with a XML File Reader)
	 * @return 
	 */
	public boolean requiresInput();
	
	/**
	 * Generate an output example (for the output documentation) Only necessary if the input-adapter has an output definition.
	 * Only used for documentation
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void generateOutputExampleForInputAdapter (InputStream in, OutputStream out) throws Exception;
}
