// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

/** Maps an option class's control name to its behaviour: single, multiple or expand. */
public class OptionClassControls {
	public static String getControlBehavior(String controlName) {
		String name = controlName == null ? "" : controlName.toLowerCase();
		if (name.indexOf("radio") >= 0 || name.indexOf("select") >= 0 || name.indexOf("single") >= 0)
			return "single";
		if (name.indexOf("check") >= 0 || name.indexOf("multi") >= 0 || name.indexOf("quantity") >= 0)
			return "multiple";
		return "expand";
	}
}
