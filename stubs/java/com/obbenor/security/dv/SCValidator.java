// Stand-in for the vendor data validation: SCValidator (per-application registry of rules by name and input type).
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rules are kept by (name, inputType). The names "_default_" (used when a name has no rules of its own) and
 * "_global_" (applied to every input) are special. Lookups answer copies, never null.
 */
public class SCValidator {

	public static final String DEFAULT_RULE_NAME = "_default_";
	public static final String GLOBAL_RULE_NAME = "_global_";

	private static final Map<String, SCValidator> instances = new ConcurrentHashMap<String, SCValidator>();

	/** inputType -> name -> rules */
	private final Map<String, Map<String, ArrayList<ISCValidationRule>>> rules = new HashMap<String, Map<String, ArrayList<ISCValidationRule>>>();

	public static SCValidator getInstanceFor(String appId) {
		return instances.computeIfAbsent(String.valueOf(appId), k -> new SCValidator());
	}

	public synchronized void addRule(ISCValidationRule rule, String inputType) {
		rules.computeIfAbsent(inputType, k -> new HashMap<String, ArrayList<ISCValidationRule>>())
			.computeIfAbsent(rule.getName(), k -> new ArrayList<ISCValidationRule>()).add(rule);
	}

	/** The rules registered under this name (none for a null name). */
	public synchronized ArrayList<ISCValidationRule> getRules(String name, String inputType) {
		Map<String, ArrayList<ISCValidationRule>> byName = rules.get(inputType);
		if (name == null || byName == null || !byName.containsKey(name)) {
			return new ArrayList<ISCValidationRule>();
		}
		return new ArrayList<ISCValidationRule>(byName.get(name));
	}

	public ArrayList<ISCValidationRule> getDefaultRules(String inputType) {
		return getRules(DEFAULT_RULE_NAME, inputType);
	}

	public ArrayList<ISCValidationRule> getGlobalRules(String inputType) {
		return getRules(GLOBAL_RULE_NAME, inputType);
	}

	public synchronized void removeRules(String name, String inputType) {
		Map<String, ArrayList<ISCValidationRule>> byName = rules.get(inputType);
		if (byName != null) {
			byName.remove(name);
		}
	}

	public void removeDefaultRules(String inputType) {
		removeRules(DEFAULT_RULE_NAME, inputType);
	}

	public void removeGlobalRules(String inputType) {
		removeRules(GLOBAL_RULE_NAME, inputType);
	}
}
