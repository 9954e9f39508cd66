// Stand-in for the vendor data validation: SCRegexValidationRule (whitelist/blacklist regexes and length limits).
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A value is valid when:
 * - it is null or empty and null is allowed (a null or empty value is refused otherwise);
 * - its length is within [minimumLength, maximumLength];
 * - the whole value matches EVERY whitelist pattern (as ESAPI's string rule does; a rule usually has one);
 * - no blacklist pattern is found anywhere in it.
 */
public class SCRegexValidationRule implements ISCValidationRule {

	private String name;
	private final List<Pattern> whitelist = new ArrayList<Pattern>();
	private final List<Pattern> blacklist = new ArrayList<Pattern>();
	private int minimumLength = 0;
	private int maximumLength = Integer.MAX_VALUE;
	private boolean allowNull = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addWhitelistPattern(String regex) {
		whitelist.add(Pattern.compile(regex));
	}

	public void addBlacklistPattern(String regex) {
		blacklist.add(Pattern.compile(regex));
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setMinimumLength(int minimumLength) {
		this.minimumLength = minimumLength;
	}

	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	public String getValidInput(String context, String input) throws SCValidationException {
		if (input == null || input.length() == 0) {
			if (allowNull) {
				return input;
			}
			throw fail(context, "Input required", input);
		}
		if (input.length() < minimumLength || input.length() > maximumLength) {
			throw fail(context, "Invalid input length", input);
		}
		for (Pattern p : whitelist) {
			if (!p.matcher(input).matches()) {
				throw fail(context, "Invalid input", input);
			}
		}
		for (Pattern p : blacklist) {
			if (p.matcher(input).find()) {
				throw fail(context, "Invalid input", input);
			}
		}
		return input;
	}

	private SCValidationException fail(String context, String what, String input) {
		return new SCValidationException(context + ": " + what,
				what + ": context=" + context + ", rule=" + name + ", input=" + input, context);
	}
}
