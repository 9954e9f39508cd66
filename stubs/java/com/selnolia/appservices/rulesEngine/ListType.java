// Stand-in for the configurator engine: a list property value (type 2), made from a comma-separated string.
package com.selnolia.appservices.rulesEngine;

import com.selnolia.api.appservices.rulesEngine.IListType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListType implements IListType, Serializable {
	private final String name;
	private final String value;
	private final List values = new ArrayList();

	/** value: comma-separated parts; each part is trimmed, empty parts are left out. */
	public ListType(String name, String value) {
		this.name = name;
		this.value = value;
		if (value != null)
			for (String part : value.split(","))
				if (part.trim().length() > 0)
					values.add(part.trim());
	}

	public String getName() { return name; }

	public List getValues() { return values; }

	public String toString() { return value == null ? "" : value; }
}
