package de.tellevex.dbnormalizer.core;

/**
 * Base class for checked exceptions in DBNormalizer application.
 * 
 *
 */
public class DBNormalizerException extends Exception {
	
	/**
	 * This wraps a message only.
	 */
	public DBNormalizerException( String message ) {
		super( message );
	}
	
	public DBNormalizerException( String message, Throwable cause ) {
		super( message, cause );
	}
	
	/**
	 * The message is taken from the cause.
	 */
	public DBNormalizerException( Throwable cause ) {
		super( cause );
	}
}
