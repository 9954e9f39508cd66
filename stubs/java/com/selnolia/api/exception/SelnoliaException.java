// Stand-in for the configurator engine API.
package com.selnolia.api.exception;

/** The product's base exception. */
public class SelnoliaException extends Exception {
	public SelnoliaException(String message) { super(message); }
	public SelnoliaException(Throwable cause) { super(cause); }
	public SelnoliaException(String message, Throwable cause) { super(message, cause); }
}
