// Stand-in for the order-management server behind the mashups: an in-process server, one method per API.
package com.obbenor.oms;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The APIs work on the data files in the classpath folder oms/ (server.properties, pricelist.xml, currencies.xml,
 * the model repository models/) and on an in-memory configuration store. Each answers the root element of a new
 * document. Bad input gives an IllegalArgumentException.
 */
public class OrderManagementServer {

	/** The rule set fields getRuleList answers when the request names none. */
	private static final String[] RULES = { "YIC_PROPERTY_FILES", "MODEL_REPOSITORY", "RULE_LOCATION" };

	/** Calls the named server API with the mashup's input element; answers the root element of a new document. */
	public static Element invoke(String apiName, Element input) {
		if (apiName == null)
			throw new IllegalArgumentException("No server API named");
		if (input == null)
			throw new IllegalArgumentException("No input for server API " + apiName);
		switch (apiName) {
		case "getRuleList":
			return getRuleList(input);
		case "getModelGroupsAndModels":
			return getModelGroupsAndModels(input);
		case "getConfigurationModel":
			return getConfigurationModel(input);
		case "getFlatConfigurationModel":
			return getFlatConfigurationModel(input);
		case "processConfigurationPicks":
			return processConfigurationPicks(input);
		case "generateConfigurationBOM":
			return generateConfigurationBOM(input);
		case "validateConfiguration":
			return validateConfiguration(input);
		case "extractPicksFromConfigurationBOM":
			return extractPicksFromConfigurationBOM(input);
		case "manageConfiguration":
			return manageConfiguration(input);
		case "getConfigurationList":
			return getConfigurationList(input);
		case "getConfigurationDetail":
			return getConfigurationDetail(input);
		case "removeConfiguration":
			return removeConfiguration(input);
		case "getItemList":
			return getItemList(input);
		case "getItemPrice":
			return getItemPrice(input);
		case "getCurrencyList":
			return getCurrencyList(input);
		default:
			throw new IllegalArgumentException("Unknown server API: " + apiName);
		}
	}

	/**
	 * {@code <Rules><ComplexQuery><Or><Exp Name="RuleSetFieldName" Value=../>..} -> {@code <RulesList><Rules RuleSetFieldName
	 * RuleSetValue/>..}: the named settings (all three when none is named) that have a value.
	 */
	public static Element getRuleList(Element input) {
		List<String> names = new ArrayList<String>();
		NodeList exps = input.getElementsByTagName("Exp");
		for (int i = 0; i < exps.getLength(); i++) {
			Element exp = (Element) exps.item(i);
			if ("RuleSetFieldName".equals(exp.getAttribute("Name")) && exp.getAttribute("Value").length() > 0
					&& !names.contains(exp.getAttribute("Value")))
				names.add(exp.getAttribute("Value"));
		}
		if (names.isEmpty())
			for (String n : RULES)
				names.add(n);
		Element root = OmsXml.newRoot("RulesList");
		for (String name : names) {
			String value = OmsSettings.get(name);
			if (value == null)
				continue;
			Element rule = OmsXml.add(root, "Rules");
			rule.setAttribute("RuleSetFieldName", name);
			rule.setAttribute("RuleSetValue", value);
		}
		return root;
	}

	public static Element getModelGroupsAndModels(Element input) {
		return ModelRepository.getModelGroupsAndModels(input);
	}

	public static Element getConfigurationModel(Element input) {
		return ModelRepository.getConfigurationModel(input);
	}

	public static Element getFlatConfigurationModel(Element input) {
		return ModelRepository.getFlatConfigurationModel(input);
	}

	public static Element processConfigurationPicks(Element input) {
		return ModelProcessing.processConfigurationPicks(input);
	}

	public static Element generateConfigurationBOM(Element input) {
		return ModelProcessing.generateConfigurationBOM(input);
	}

	public static Element validateConfiguration(Element input) {
		return ModelProcessing.validateConfiguration(input);
	}

	public static Element extractPicksFromConfigurationBOM(Element input) {
		return ModelProcessing.extractPicksFromConfigurationBOM(input);
	}

	public static Element manageConfiguration(Element input) {
		return ConfigurationStore.manageConfiguration(input);
	}

	public static Element getConfigurationList(Element input) {
		return ConfigurationStore.getConfigurationList(input);
	}

	public static Element getConfigurationDetail(Element input) {
		return ConfigurationStore.getConfigurationDetail(input);
	}

	public static Element removeConfiguration(Element input) {
		return ConfigurationStore.removeConfiguration(input);
	}

	public static Element getItemList(Element input) {
		return PriceList.getItemList(input);
	}

	public static Element getItemPrice(Element input) {
		return PriceList.getItemPrice(input);
	}

	public static Element getCurrencyList(Element input) {
		return PriceList.getCurrencyList(input);
	}
}
