// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

import com.selnolia.api.apps.configurator.ConfiguratorException;

public interface IPropertyList {
	IProperty get(String name);
	boolean exist(String name);
	int getInt(String name) throws ConfiguratorException;
	IListType getList(String name) throws ConfiguratorException;
}
