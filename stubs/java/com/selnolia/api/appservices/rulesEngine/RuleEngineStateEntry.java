// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

import java.io.Serializable;

/** A state entry as the pages show it. */
public class RuleEngineStateEntry implements IPresStateEntry, Serializable {
	private String path;
	private RuleEngineProperty property;

	public RuleEngineStateEntry(String path, RuleEngineProperty property) {
		this.path = path;
		this.property = property;
	}

	public String getPath() { return path; }
	public IProperty getProperty() { return property; }
}
