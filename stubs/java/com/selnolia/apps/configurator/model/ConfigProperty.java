// Stand-in for the configurator engine: a typed property (0 string, 1 numeric, 2 list, 3 integer, 4 long, 6 date).
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.IProperty;

import java.io.Serializable;

public class ConfigProperty implements IProperty, Serializable {
	private String name;
	private Object value;
	private int type;
	private boolean transientFlag;

	public ConfigProperty(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() { return name; }
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	/** Marks the property as set for this request only (not part of the model's own data). */
	public void setTransient() { transientFlag = true; }

	public String toString() { return name + "=" + value; }
}
