/*
 * Wraps a Log4J logger so that callers depend only on this type. Each getLogger call builds a new
 * wrapper around the Log4J logger of that class, and every method forwards to it.
 */
package de.tellevex.dbnormalizer.core.log;

import org.apache.log4j.Logger;

/**
 * The logger of DBNormalizer, a thin wrapper around a Log4J {@link Logger}.
 *
 */
public final class DBNormalizerLogger {

	private Logger logger = null;

	private DBNormalizerLogger(Logger logger) {
		this.logger = logger;
	}

	public static DBNormalizerLogger getLogger(Class<?> clazz) {
		return new DBNormalizerLogger(Logger.getLogger(clazz));
	}

	/**
	 * Lets callers skip building an expensive debug message when debug output is off.
	 */
	public boolean isDebugLoggable() {
		return logger.isDebugEnabled();
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void warn(String message) {
		logger.warn(message);
	}

	public void warn(String message, Throwable t) {
		logger.warn(message, t);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
