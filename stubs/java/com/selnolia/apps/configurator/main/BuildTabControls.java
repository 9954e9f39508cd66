// Stand-in for the configurator engine: groups a model's option classes by their "UI: TAB NAME" property (default "General").
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BuildTabControls {
	public static final String DEFAULT_TAB = "General";

	private IModelBean model;
	private ArrayList tabs = new ArrayList();
	private LinkedHashMap tabMap = new LinkedHashMap();

	/** The model may be null: no tabs. */
	public BuildTabControls(IModelBean model) {
		this.model = model;
	}

	public void doWalk() {
		tabs = new ArrayList();
		tabMap = new LinkedHashMap();
		BuildControlList list = new BuildControlList(model);
		list.doWalk();
		for (Object o : list.getControlList()) {
			IOptionClassBean oc = (IOptionClassBean) o;
			String tab = oc.getStringProperty("UI: TAB NAME");
			if (tab == null || tab.trim().length() == 0)
				tab = DEFAULT_TAB;
			ArrayList classes = (ArrayList) tabMap.get(tab);
			if (classes == null) {
				classes = new ArrayList();
				tabMap.put(tab, classes);
				tabs.add(tab);
			}
			classes.add(oc);
		}
	}

	/** The tab names (String) in order. */
	public ArrayList getTabs() { return tabs; }

	/** Tab name -> ArrayList of its option classes. */
	public LinkedHashMap getTabMap() { return tabMap; }
}
