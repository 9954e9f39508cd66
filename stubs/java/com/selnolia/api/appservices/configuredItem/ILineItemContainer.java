// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

import java.util.ArrayList;

/** A BOM: the model name and its root line items. */
public interface ILineItemContainer {
	ILineItem getMajorLineItem();
	ArrayList getAllLineItems();
	ArrayList getMessages();
	String getModelName();
	void setModelName(String modelName);
	String getVersionNumber();
	void setVersionNumber(String version);
	boolean getHasErrors();
	void setHasErrors(boolean hasErrors);
	void addLineItem(ILineItem item);
	void compress();
}
