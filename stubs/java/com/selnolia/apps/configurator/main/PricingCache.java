// Stand-in for the configurator engine: the prices retrieved for a model, by item full name.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PricingCache implements IPricingCache, Serializable {
	private Map<String,IPriceItem> items = new LinkedHashMap<String,IPriceItem>();

	public void put(IPriceItem item) {
		if (item != null && item.getPath() != null)
			items.put(item.getPath(), item);
	}

	public IPriceItem get(String path) { return items.get(path); }
	public ArrayList<IPriceItem> getItems() { return new ArrayList<IPriceItem>(items.values()); }
	public int size() { return items.size(); }

	public String toString() { return "PricingCache" + items.values(); }
}
