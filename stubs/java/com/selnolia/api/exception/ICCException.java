// Stand-in for the configurator engine API.
package com.selnolia.api.exception;

public class ICCException extends SelnoliaException {
	public ICCException(Throwable cause) { super(cause); }
	public ICCException(String message, Throwable cause) { super(message, cause); }
}
