// Stand-in for the configurator engine: an option class (type 1) and its children; the model root is one too.
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IOptionClassBean;

import java.util.ArrayList;

public class OptionClassBean extends ItemBean implements IOptionClassBean {
	private ArrayList children = new ArrayList();
	private boolean singleSelect;
	private String controlName;

	public int getType() { return OPTION_CLASS; }

	/** The child items (ItemBean) in model order. */
	public ArrayList getChildren() { return children; }
	public void addChild(ItemBean child) { children.add(child); }

	public boolean getIsSingleSelect() { return singleSelect; }
	public void setIsSingleSelect(boolean singleSelect) { this.singleSelect = singleSelect; }
	public String getControlName() { return controlName; }
	public void setControlName(String controlName) { this.controlName = controlName; }
}
