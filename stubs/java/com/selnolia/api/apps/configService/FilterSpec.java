// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import java.io.Serializable;

/** One include or exclude filter of a model request. */
public class FilterSpec implements Serializable {
	private String className, name, path, type;

	public FilterSpec(String className, String name, String path, String type) {
		this.className = className;
		this.name = name;
		this.path = path;
		this.type = type;
	}

	public String getClassName() { return className; }
	public String getName() { return name; }
	public String getPath() { return path; }
	public String getType() { return type; }
}
