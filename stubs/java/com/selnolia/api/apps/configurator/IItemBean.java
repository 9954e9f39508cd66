// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IPropertyList;

/** An option class (type 1) or option item (type 2) of a model. */
public interface IItemBean extends IPresItemBean {
	String getFullName();
	IPropertyList getProperties();
	String getStringProperty(String name);
	Double getNumericProperty(String name);
	int getType();
	double getRatio();
	double getRawRatio();
	void setNestedConfiguration(String xml);
	void setNestedProperties(String xml);
	int getQuantity();
	void setQuantity(int quantity);
}
