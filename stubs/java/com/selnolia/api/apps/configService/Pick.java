// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import java.io.Serializable;

/** A pick of an item by path: type "add", "remove" or anything else for a plain pick. */
public class Pick implements Serializable {
	private String path, value, type;
	private int quantity;

	public Pick(String path, int quantity, String value, String type) {
		this.path = path;
		this.quantity = quantity;
		this.value = value;
		this.type = type;
	}

	public String getPath() { return path; }
	public int getQuantity() { return quantity; }
	public String getValue() { return value; }
	public String getType() { return type; }
}
