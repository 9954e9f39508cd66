// Stand-in for the vendor data validation: SCUIWebValidationHelper (validates a value against the registered rules).
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIWebValidationHelper {

	private static final Map<String, SCUIWebValidationHelper> instances = new ConcurrentHashMap<String, SCUIWebValidationHelper>();

	private final String appId;

	private SCUIWebValidationHelper(String appId) {
		this.appId = appId;
	}

	public static SCUIWebValidationHelper getInstanceFor(String appId) {
		return instances.computeIfAbsent(String.valueOf(appId), k -> new SCUIWebValidationHelper(k));
	}

	/**
	 * Validates the input against the rules of (name, inputType), or the _default_ rules when there are none
	 * (or name is null), plus the _global_ rules. Answers the input; throws on the first rule that refuses it.
	 */
	public String getValid(String context, String input, String name, String inputType, HttpServletRequest request,
			HttpServletResponse response) throws SCValidationException {
		SCValidator validator = SCValidator.getInstanceFor(appId);
		ArrayList<ISCValidationRule> rules = validator.getRules(name, inputType);
		if (rules.isEmpty()) {
			rules = validator.getDefaultRules(inputType);
		}
		rules.addAll(validator.getGlobalRules(inputType));
		for (ISCValidationRule rule : rules) {
			validate(rule, appId, context, input, request, response);
		}
		return input;
	}

	/** Runs one rule; a Java rule gets a web validation context for the call (the previous one is put back after). */
	@SuppressWarnings("unchecked")
	public static String validate(ISCValidationRule rule, String appId, String context, String input,
			HttpServletRequest request, HttpServletResponse response) throws SCValidationException {
		if (!(rule instanceof SCJavaValidationRule)) {
			return rule.getValidInput(context, input);
		}
		SCJavaValidationRule<SCUIWebValidationContext> javaRule = (SCJavaValidationRule<SCUIWebValidationContext>) rule;
		SCUIWebValidationContext previous = javaRule.getValidationContext();
		javaRule.setValidationContext(new SCUIWebValidationContext(appId, request, response));
		try {
			return javaRule.getValidInput(context, input);
		} finally {
			javaRule.setValidationContext(previous);
		}
	}
}
