// Stand-in for the vendor data validation: ISCValidationRule (a named rule that checks one input value).
package com.obbenor.security.dv;

public interface ISCValidationRule {

	String getName();

	void setName(String name);

	/** Answers the input when it is valid; throws SCValidationException when it is not. */
	String getValidInput(String context, String input) throws SCValidationException;
}
