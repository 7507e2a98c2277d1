package de.tellevex.dbnormalizer.core.configuration.xml;

import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler that logs warnings and throws on errors, so that a document that breaks the
 * schema is refused.
 */
public class SimpleErrorHandler implements ErrorHandler {

	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(SimpleErrorHandler.class);

	public void warning(SAXParseException e) throws SAXException {
		// Warnings are only logged, and validation goes on.
		logger.warn("XML warning", e);
	}

	public void error(SAXParseException e) throws SAXException {
		// Throwing stops at the first error, so only that one is reported.
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
