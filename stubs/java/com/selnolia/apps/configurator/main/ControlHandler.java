// Stand-in for the configurator engine: the default control handler; copies the request parameters that name an item id
// (quantity) or "uev<id>" (user-entered value) into the picks map.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.RequestMapper;

import java.util.Map;

public class ControlHandler implements IControlHandler {

	public void handleSelnoliaRequest(IModelBean model, RequestMapper request, Map picks) throws ConfiguratorException {
		if (model == null || request == null || request.getParameterMap() == null)
			return;
		for (Map.Entry<String,String[]> e : request.getParameterMap().entrySet()) {
			String name = e.getKey();
			String[] values = e.getValue();
			if (name == null || values == null || values.length == 0)
				continue;
			if (isId(name) && model.getObject(Integer.parseInt(name)) != null) {
				// the largest of the values (a hidden 0 may come with a checked box)
				int qty = 0;
				for (String v : values)
					qty = Math.max(qty, quantity(v));
				picks.put(name, Integer.valueOf(qty));
			} else if (name.startsWith("uev") && isId(name.substring(3)) && model.getObject(Integer.parseInt(name.substring(3))) != null) {
				picks.put(name, values[0]);
			}
		}
	}

	private static boolean isId(String s) {
		return s.length() > 0 && s.length() < 10 && s.chars().allMatch(Character::isDigit);
	}

	/** Blank is 0; a number is its integer value; any other text (a checked box's "on") is 1. */
	private static int quantity(String v) {
		if (v == null || v.trim().length() == 0)
			return 0;
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException ex) {
			return 1;
		}
	}
}
