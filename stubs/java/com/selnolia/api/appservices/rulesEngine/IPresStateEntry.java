// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

public interface IPresStateEntry extends IStateEntry {
	String getPath();
}
