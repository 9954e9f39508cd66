// Stand-in for the vendor data validation: SCValidationException (a user message, a log message and a context).
package com.obbenor.security.dv;

public class SCValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String logMessage;
	private final String context;

	public SCValidationException(String userMessage, String logMessage, String context) {
		this(userMessage, logMessage, null, context);
	}

	public SCValidationException(String userMessage, String logMessage, Throwable cause, String context) {
		super(userMessage, cause);
		this.logMessage = logMessage;
		this.context = context;
	}

	/** Safe to show to the user: it never holds the input. */
	public String getUserMessage() {
		return getMessage();
	}

	/** For the log: may hold the input. */
	public String getLogMessage() {
		return logMessage;
	}

	public String getContext() {
		return context;
	}
}
