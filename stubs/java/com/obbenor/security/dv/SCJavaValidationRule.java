// Stand-in for the vendor data validation: SCJavaValidationRule (base of rules written in Java, given a validation context).
package com.obbenor.security.dv;

/**
 * The caller sets the validation context right before getValidInput. Rules are shared by all requests, so the
 * context is kept per thread.
 */
public abstract class SCJavaValidationRule<T> implements ISCValidationRule {

	private String name;
	private final ThreadLocal<T> validationContext = new ThreadLocal<T>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public T getValidationContext() {
		return validationContext.get();
	}

	/** Sets this thread's context; null clears it. */
	public void setValidationContext(T context) {
		if (context == null) {
			validationContext.remove();
		} else {
			validationContext.set(context);
		}
	}

	public abstract String getValidInput(String context, String input) throws SCValidationException;
}
