// Stand-in for the configurator engine: a configuration message (type, item path, text).
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.configuredItem.IMessage;

import java.io.Serializable;

public class ConfigMessage implements IMessage, Serializable {
	private String type;
	private String path;
	private String text;

	public ConfigMessage() {
	}

	public ConfigMessage(String type, String path, String text) {
		this.type = type;
		this.path = path;
		this.text = text;
	}

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getText() { return text; }

	public String toString() {
		return type + ": " + (path == null || path.length() == 0 ? "" : path + ": ") + text;
	}
}
