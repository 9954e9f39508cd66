// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

/** A typed property: 0 string, 1 numeric, 2 list, 3 integer, 4 long, 6 date. */
public interface IProperty {
	String getName();
	Object getValue();
	int getType();
}
