// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import java.io.Serializable;

/** One entry of the rule firing log. */
public class ConfigLog implements Serializable {
	private String message;

	public ConfigLog(String message) { this.message = message; }

	public String getMessage() { return message; }

	public String toString() { return message; }
}
