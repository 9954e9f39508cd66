// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;

import java.util.Map;

public interface IModelBean {
	IItemBean getObject(String fullName) throws ConfiguratorException;
	IItemBean getObject(int id) throws ConfiguratorException;
	IItemBean getParentObject(int id) throws ConfiguratorException;
	String getFullName();
	String getStringProperty(String name);
	String getPropertyScope(String propName);
	void addObject(IOptionClassBean parent, IOptionItemBean child, int id);
	IPropertyList getProperties();
	boolean exists(String name);
	void set(String name, String value);
	void set(IProperty property);
	Map getInputProperties();
	Map getOutputProperties();
}
