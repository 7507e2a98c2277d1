/*
 * Reports XSLT problems. A warning is logged and the transformation goes on, while an error or a
 * fatal error is rethrown unchanged, so the transformation stops with it.
 */
package de.tellevex.dbnormalizer.core.configuration.xml;

import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * XSLT error listener that logs warnings and throws on errors.
 */
public class SimpleErrorListener implements ErrorListener {

	/**
	 * One logger shared by all instances.
	 */
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(SimpleErrorListener.class);

	public void warning(TransformerException e) throws TransformerException {
		logger.warn("XSLT warning", e);
	}

	public void error(TransformerException e) throws TransformerException {
		throw e;
	}

	public void fatalError(TransformerException e) throws TransformerException {
		throw e;
	}
}
