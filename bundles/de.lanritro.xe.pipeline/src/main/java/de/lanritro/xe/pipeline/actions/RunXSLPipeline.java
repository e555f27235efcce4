/*
 * Runs the stages of an XSL pipeline: an input adapter, an XSLT mapping and an output adapter.
 * Each stage reads an InputStream and returns its result as a fresh InputStream for the next
 * stage. A stage writes into a buffer from getOutputStream, and mapOutputToInputStream turns that
 * buffer into a readable stream. Buffers are held in memory unless tempFiles is set, in which case
 * they are temp files. streamFileMap links each open temp-file stream to its file between those
 * two calls. A null adapter or mapping passes the input through as the same object.
 */
package de.lanritro.xe.pipeline.actions;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.common.xslttransformer.XsltTransformerFactory;
import de.lanritro.xe.adapter.InputAdapter;
import de.lanritro.xe.adapter.OutputAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class RunXSLPipeline {
	private static final String TMP_PREFIX = "xsleasy";
	private static final String TMP_SUFFIX = ".bin";

	/**
	 * Keyed by the exact stream object from getOutputStream. An entry is added there and removed
	 * in getTmpFileForStream, so each temp-file stream must go through mapOutputToInputStream to
	 * leave the map.
	 */
	private final Map<OutputStream,File> streamFileMap = new ConcurrentHashMap<OutputStream, File>();


	/**
	 * Stays DEFAULT if a constructor is given null, because setXslTransformImpl ignores null.
	 */
	private XsltTransformerFactory xslTransformImpl = XsltTransformerFactory.DEFAULT;

	private boolean debug = false;
	private boolean tempFiles = false;
	private boolean deleteTmp = true;

	public RunXSLPipeline(XsltTransformerFactory xslTransformImpl) {
		setXslTransformImpl(xslTransformImpl);		
	}

	public RunXSLPipeline(XsltTransformerFactory fac, boolean debug, boolean useTempFiles, boolean keepTmpFiles) {
		setXslTransformImpl(fac);
		setDebug(debug);
		setTempFiles(useTempFiles);
		// The flag is inverted: keepTmpFiles=true gives deleteTmp=false, so temp files are not
		// marked for deletion at JVM exit.
		setDeleteTmp(!keepTmpFiles);
	}
	
	/**
	 * Executes the given <tt>InputAdapter</tt> on the given <tt>InputStream</tt>.
	 * 
	 * @param inData the inputData to be processed
	 * @param inputAdapter the inputAdapter to run
	 * @return the processed data as InputStream
	 * @throws IllegalArgumentException when no input defined
	 * @throws Exception
	 */
	public InputStream executeInputAdapter(InputStream inData, InputAdapter inputAdapter) throws IllegalArgumentException, Exception {		
		InputStream result = null;	
		if (inputAdapter != null){
			boolean requiresInput = inputAdapter.requiresInput();
			// Null input is rejected only when the adapter reports requiresInput(). Otherwise null
			// is handed to executeAsReader as is.
			if (requiresInput && inData == null){						
				throw new IllegalArgumentException(CommonMessages.RunXSLPipeline_null_input);
			}			
			OutputStream adapterOs = getOutputStream();
			inputAdapter.executeAsReader(inData, adapterOs);
			result = mapOutputToInputStream(adapterOs);			
		} else {
			result = inData;
		}
		return result;
	}
	
	/**
	 * Executes the given <tt>OutputAdapter</tt> on the given <tt>InputStream</tt>.
	 * 
	 * @param inData the (input) stream to be processed
	 * @param outputAdapter the adapter to be run
	 * @return the processed data as InputStream
	 * @throws IllegalArgumentException when no input defined
	 * @throws Exception
	 */
	public InputStream executeOutputAdapter(InputStream inData, OutputAdapter outputAdapter) throws IllegalArgumentException, Exception {		
		InputStream result = null;	
		if (outputAdapter != null){
			// Unlike the input adapter, an output adapter always needs input.
			if (inData == null){
				throw new IllegalArgumentException(CommonMessages.RunXSLPipeline_null_input);
			}			
			OutputStream adapterOs = getOutputStream();
			outputAdapter.executeAsWriter(inData, adapterOs);
			result = mapOutputToInputStream(adapterOs);			
		} else {
			result = inData;
		}
		return result;
	}

	public InputStream executeMapping(InputStream inData, InputStream mapping) throws Exception {		
		InputStream mappingResult = null;
		if (mapping != null){			
			// The mapping stream is the stylesheet and inData is the source document that gets
			// transformed.
			Transformer transformer = xslTransformImpl.createTransformer(new StreamSource(mapping));
			StreamSource source = new StreamSource(inData);
			StreamResult result = new StreamResult();
			OutputStream mappingOs = getOutputStream();
			result.setOutputStream(mappingOs);
			transformer.transform(source, result);
			mappingResult = mapOutputToInputStream(mappingOs);
		}else{
			mappingResult = inData;
		}			
		return mappingResult;
	}

	public XsltTransformerFactory getXslTransformImpl() {
		return xslTransformImpl;
	}

	/**
	 * Set the <tt>XsltTransformerFactory</tt> to be used in mapping procedures.
	 * In case of passing <tt>null</tt> this parameter would not change.
	 * 
	 * @param xslTransformImpl  if <tt>null</tt> - the value would not change
	 */
	public void setXslTransformImpl(XsltTransformerFactory xslTransformImpl) {
		if(xslTransformImpl != null) {
			this.xslTransformImpl = xslTransformImpl;
		}
	}

	public void setTempFiles(boolean tempFiles) {
		this.tempFiles  = tempFiles;
	}

	public boolean isTempFiles() {
		return tempFiles;
	}

	public void setDeleteTmp(boolean deleteTmp) {
		this.deleteTmp = deleteTmp;
	}

	public boolean isDeleteTmp() {
		return deleteTmp;
	}

	private OutputStream getOutputStream() throws IOException {
		OutputStream outStream = null;

		if (isTempFiles()) {
			File tmpFile = File.createTempFile(TMP_PREFIX, TMP_SUFFIX);
			if(isDeleteTmp()) {
				// deleteOnExit removes the file only when the JVM ends, not after the stream is
				// read.
				tmpFile.deleteOnExit();
			}
			if(isDebug() ) {
				System.out.println(CommonMessages.RunXSLPipeline_opened_tmp + tmpFile.getCanonicalPath() + CommonMessages.RunXSLPipeline_with_deleteOnExit + isDeleteTmp());
			}

			// The buffered wrapper is the map key, so later lookups must pass this same wrapper
			// object, not the inner FileOutputStream.
			outStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
			streamFileMap.put(outStream, tmpFile);

		} else {
			outStream = new ByteArrayOutputStream();
		}

		return outStream;
	}

	private InputStream mapOutputToInputStream(OutputStream outStream) throws IOException {
		InputStream inStream = null;

		try {
			// This reads the current tempFiles flag, so it must keep the value it had when
			// getOutputStream created the stream. A ByteArrayOutputStream reaching this branch
			// would have no map entry.
			if (isTempFiles()) {
				outStream.flush();
				// Closing before reading makes sure the buffered bytes reach the file that the
				// FileInputStream then opens.
				outStream.close();
				inStream = new BufferedInputStream(new FileInputStream(getTmpFileForStream(outStream)));

			} else if (outStream instanceof ByteArrayOutputStream) {
				// toByteArray copies the buffer, so the returned stream reads a snapshot of what
				// the stage wrote.
				inStream = new ByteArrayInputStream(((ByteArrayOutputStream)outStream).toByteArray());
			} else {
				throw new IllegalArgumentException(CommonMessages.RunXSLPipeline_wrong_argument);
			}
		} finally {
			// Runs even when reading fails, so the write side is always closed. For a
			// ByteArrayOutputStream, close has no effect.
			if (outStream != null) {
				outStream.close();
			}
		}

		return inStream;
	}

	private File getTmpFileForStream(OutputStream outStream){
		// The lookup removes the entry, so a stream can be mapped to its file only once.
		File r =  this.streamFileMap.get(outStream);
		this.streamFileMap.remove(outStream);
		return r;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}
}
