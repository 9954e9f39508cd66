// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

import java.io.Serializable;

/** A property as the pages show it. */
public class RuleEngineProperty implements IProperty, Serializable {
	private String name;
	private Object value;
	private int type;

	public RuleEngineProperty(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() { return name; }
	public Object getValue() { return value; }
	public int getType() { return type; }
}
