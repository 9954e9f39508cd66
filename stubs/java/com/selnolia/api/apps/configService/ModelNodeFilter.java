// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import java.io.Serializable;
import java.util.ArrayList;

/** Include and exclude filters for the nodes of a model answer; the name is a regular expression. */
public class ModelNodeFilter implements Serializable {
	private ArrayList inclusions = new ArrayList();
	private ArrayList exclusions = new ArrayList();

	public void addInclusion(String className, String name, String path, String type) {
		inclusions.add(new FilterSpec(className, name, path, type));
	}

	public void addExclusion(String className, String name, String path, String type) {
		exclusions.add(new FilterSpec(className, name, path, type));
	}

	public ArrayList getInclusions() { return inclusions; }
	public ArrayList getExclusions() { return exclusions; }
}
