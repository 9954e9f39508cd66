// Stand-in for the configurator engine: the ordered property list of a model or an item.
package com.selnolia.apps.configurator.model;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyList implements IPropertyList, Iterable<IProperty>, Serializable {
	private Map<String,IProperty> properties = new LinkedHashMap<String,IProperty>();

	public IProperty get(String name) { return properties.get(name); }
	public boolean exist(String name) { return properties.containsKey(name); }

	/** The integer value of a property; 0 when it is absent. */
	public int getInt(String name) throws ConfiguratorException {
		IProperty p = properties.get(name);
		if (p == null || p.getValue() == null)
			return 0;
		Object v = p.getValue();
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return (int) Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			throw new BadTypeException("Property " + name + " is not a number: " + v);
		}
	}

	/** The list value of a property; null when it is absent. A string value is read as a comma-separated list. */
	public IListType getList(String name) throws ConfiguratorException {
		IProperty p = properties.get(name);
		if (p == null || p.getValue() == null)
			return null;
		Object v = p.getValue();
		if (v instanceof IListType)
			return (IListType) v;
		if (v instanceof String) {
			final List values = new ArrayList();
			for (String s : Arrays.asList(((String) v).split(",")))
				if (s.trim().length() > 0)
					values.add(s.trim());
			return new IListType() {
				public List getValues() { return values; }
			};
		}
		throw new BadTypeException("Property " + name + " is not a list: " + v);
	}

	/** Adds the property, replacing one of the same name in place. */
	public void put(IProperty property) {
		properties.put(property.getName(), property);
	}

	public IProperty remove(String name) { return properties.remove(name); }
	public int size() { return properties.size(); }

	/** The properties in order. */
	public ArrayList<IProperty> getProperties() { return new ArrayList<IProperty>(properties.values()); }

	public Iterator<IProperty> iterator() { return getProperties().iterator(); }

	public String toString() { return properties.values().toString(); }
}
