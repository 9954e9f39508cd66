// Stand-in for the configurator engine: an option item (type 2) of an option class.
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IOptionItemBean;

public class OptionItemBean extends ItemBean implements IOptionItemBean {
	public OptionItemBean() {
	}

	public int getType() { return OPTION_ITEM; }
}
