// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

public interface IStateEntry {
	IProperty getProperty();
}
