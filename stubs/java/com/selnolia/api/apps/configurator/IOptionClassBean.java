// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import java.util.ArrayList;

public interface IOptionClassBean extends IItemBean {
	ArrayList getChildren();
	boolean getIsSingleSelect();
	String getControlName();
}
