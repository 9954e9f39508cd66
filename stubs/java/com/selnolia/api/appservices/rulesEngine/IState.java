// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;

/** The rules state: properties by path, the current object and the firing log. */
public interface IState {
	Object getCurrentObject();
	ArrayList getLog();
	void log(String message);
	void add(String path, IProperty property, int priority);
	void add(IState other, String prefix);
	IStateEntry getStateEntry(String path, String name);
	ArrayList getProperties();
}
