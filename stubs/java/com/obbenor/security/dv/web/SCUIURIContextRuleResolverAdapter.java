// Stand-in for the vendor data validation: SCUIURIContextRuleResolverAdapter (picks the rules for a request parameter).
package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * URI-specific rules are registered under the name "<request URI without the context path>:<parameter name>",
 * e.g. "/sic/configurator.action:ReturnURL". Otherwise the parameter's own rules, or the _default_ ones.
 * The _global_ rules are added in every case.
 */
public class SCUIURIContextRuleResolverAdapter {

	protected String getInputType() {
		return "HTTPParameterValue";
	}

	public ArrayList<ISCValidationRule> getValidationRules(String name, SCValidator validator, HttpServletRequest request,
			HttpServletResponse response) {
		if (hasURISpecifcValidationRule(name, validator, request, response)) {
			return getURISpecificRules(name, validator, request, response);
		}
		return getBasicRules(name, validator, request, response);
	}

	protected boolean hasURISpecifcValidationRule(String name, SCValidator validator, HttpServletRequest request,
			HttpServletResponse response) {
		return !validator.getRules(uriSpecificName(name, request), getInputType()).isEmpty();
	}

	protected ArrayList<ISCValidationRule> getURISpecificRules(String name, SCValidator validator, HttpServletRequest request,
			HttpServletResponse response) {
		ArrayList<ISCValidationRule> rules = validator.getRules(uriSpecificName(name, request), getInputType());
		rules.addAll(validator.getGlobalRules(getInputType()));
		return rules;
	}

	protected ArrayList<ISCValidationRule> getBasicRules(String name, SCValidator validator, HttpServletRequest request,
			HttpServletResponse response) {
		ArrayList<ISCValidationRule> rules = validator.getRules(name, getInputType());
		if (rules.isEmpty()) {
			rules = validator.getDefaultRules(getInputType());
		}
		rules.addAll(validator.getGlobalRules(getInputType()));
		return rules;
	}

	private static String uriSpecificName(String name, HttpServletRequest request) {
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		if (uri != null && contextPath != null && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		return uri + ":" + name;
	}
}
