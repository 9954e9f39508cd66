// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import java.util.Map;

/** Read access to the request parameters for the control handlers. */
public class RequestMapper {
	private Map<String,String[]> parameters;

	public RequestMapper(Map parameterMap) {
		parameters = parameterMap;
	}

	public Map<String,String[]> getParameterMap() {
		return parameters;
	}

	public String getParameter(String name) {
		String[] values = parameters.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}
}
