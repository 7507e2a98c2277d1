package de.tellevex.dbnormalizer.core.configuration;

import de.tellevex.dbnormalizer.core.DBNormalizerException;

/**
 * Exception for errors while reading or writing a session configuration.
 */
public class ConfigurationException extends DBNormalizerException {

	/**
	 * A DBNormalizerException, so callers catching that type also catch configuration errors.
	 */
	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
