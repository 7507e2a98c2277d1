package de.tellevex.dbnormalizer.core.dbaccess;

import de.tellevex.dbnormalizer.core.DBNormalizerException;

/**
 * Exception for errors while accessing the database.
 *
 */
public class DBException extends DBNormalizerException {

	public DBException(String message) {
		super(message);
	}

	/**
	 * The tests expect this type when a session cannot connect or an FD check fails.
	 */
	public DBException(Throwable cause) {
		super(cause);
	}
}
