package de.lanritro.common.xslttransformer;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * Factory to transform an xml document with an xsl transformation
 * 
 */
public enum XsltTransformerFactory {

	DEFAULT {
		@Override
		public TransformerFactory createFactory() {
			TransformerFactory tf = null;
			String transformerName = System.getProperty(TRANSFORMER_FACTORY);
			// An empty property value is treated like an unset one, so the default JAXP lookup is
			// used instead of passing an empty class name.
			if (transformerName != null && transformerName.length() > 0) {
				tf = TransformerFactory.newInstance(transformerName, null);
			} else {
				tf = TransformerFactory.newInstance();
			}
			return tf;
		}
	},

	SAXON {
		@SuppressWarnings("unchecked")
		@Override
		public TransformerFactory createFactory() {
			try {
				// Loading by name keeps the engine off the compile-time classpath; any lookup or
				// instantiation failure is rethrown as an Error, not a TransformerException.
				Class transformerFactoryImpl = Class
						.forName("net.sf.saxon.TransformerFactoryImpl");
				return (TransformerFactory) transformerFactoryImpl
						.newInstance();
			} catch (Exception e) {
				// FATAL ERROR, the implementation must be available
				throw new Error(e);
			}
		}
	},

	XALAN {
		@SuppressWarnings("unchecked")
		@Override
		public TransformerFactory createFactory() {

			try {
				Class transformerFactoryImpl = Class
						.forName("org.apache.xalan.processor.TransformerFactoryImpl");
				TransformerFactory factory = (TransformerFactory) transformerFactoryImpl
						.newInstance();
				factory.setErrorListener(RETHROW);
				return factory;
			} catch (Exception e) {
				// FATAL ERROR, the implementation must be available
				throw new Error(e);
			}
		}

		@Override
		Transformer configure(Transformer t) {
			// a Xalan transformer does not take the factory's error listener
			t.setErrorListener(RETHROW);
			return t;
		}
	};

	private static final String TRANSFORMER_FACTORY = "javax.xml.transform.TransformerFactory";

	/** Throws errors and fatal errors on to the caller, instead of only printing them. */
	private static final ErrorListener RETHROW = new ErrorListener() {
		public void warning(TransformerException e) {
			System.err.println(e.getMessageAndLocation());
		}

		public void error(TransformerException e) throws TransformerException {
			throw e;
		}

		public void fatalError(TransformerException e) throws TransformerException {
			throw e;
		}
	};

	/**
	 * Every constant here returns a new factory per call, and both createTransformer methods call
	 * it each time, so no factory is shared between transformers.
	 */
	public abstract TransformerFactory createFactory();

	/**
	 * creates a transformer with stylesheet
	 * 
	 * @param styleSheet
	 *            a Source containing the XSL to use
	 * @return a Transformer instance
	 * @throws TransformerException
	 */
	public Transformer createTransformer(Source styleSheet)
			throws TransformerException {

		Transformer t = createFactory().newTransformer(styleSheet);

		return configure(t);
	}

	/**
	 * creates a transformer without stylesheet
	 * 
	 * @return a Transformer instance
	 * @throws TransformerException
	 */
	public Transformer createTransformer() throws TransformerException {

		// Without a stylesheet, JAXP gives an identity transformer that copies the source to the
		// result unchanged.
		Transformer t = createFactory().newTransformer();

		return configure(t);
	}

	Transformer configure(Transformer t) {
		return t;
	}
}
