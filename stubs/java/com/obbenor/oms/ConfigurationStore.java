// Stand-in for the order-management server: the saved-configuration APIs (manageConfiguration, getConfigurationList, getConfigurationDetail, removeConfiguration) on an in-memory store.
package com.obbenor.oms;

import com.obbenor.framework.utils.SCXmlUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

final class ConfigurationStore {

	/** One saved configuration: its BOM kept as XML text. */
	static final class Saved {
		final String configId;
		final long seq;
		final Timestamp createDate;
		volatile Timestamp updateDate;
		volatile String type;
		volatile String sku;
		volatile boolean partial;
		volatile String bomXml;

		Saved(String configId, long seq, Timestamp createDate) {
			this.configId = configId;
			this.seq = seq;
			this.createDate = createDate;
			this.updateDate = createDate;
		}
	}

	private static final Map<String, Saved> store = new ConcurrentHashMap<String, Saved>();
	private static final AtomicLong counter = new AtomicLong();
	private static final AtomicLong sequence = new AtomicLong();

	private ConfigurationStore() {
	}

	/**
	 * {@code <manageConfiguration configId type><ConfiguratorBOM ../></manageConfiguration>} -> {@code <Configuration configId/>}:
	 * configId "-1" (or none) saves under a new key "CFG"n, any other key saves (or updates) under that key.
	 */
	static Element manageConfiguration(Element input) {
		Element bom = OmsXml.child(input, "ConfiguratorBOM");
		if (bom == null && "ConfiguratorBOM".equals(input.getTagName()))
			bom = input;
		if (bom == null)
			throw new IllegalArgumentException("manageConfiguration needs a ConfiguratorBOM");
		String key = OmsXml.attr(input, "configId");
		if (key == null)
			key = OmsXml.attr(input, "ConfigId");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Saved saved;
		synchronized (store) {
			if (key == null || key.equals("-1")) {
				do {
					key = "CFG" + counter.incrementAndGet();
				} while (store.containsKey(key));
			}
			saved = store.get(key);
			if (saved == null) {
				saved = new Saved(key, sequence.incrementAndGet(), now);
				store.put(key, saved);
			} else {
				saved.updateDate = now;
			}
		}
		String type = OmsXml.attr(input, "type");
		if (type != null || saved.type == null)
			saved.type = type;
		Element firstLine = OmsXml.child(bom, "LineItem");
		saved.sku = firstLine == null ? "" : firstLine.getAttribute("SKU");
		saved.partial = "true".equalsIgnoreCase(bom.getAttribute("errors"));
		saved.bomXml = SCXmlUtils.getString(bom);

		Element root = OmsXml.newRoot("Configuration");
		root.setAttribute("configId", key);
		return root;
	}

	/**
	 * {@code <getConfigurationDetail limit type minCreateDate maxCreateDate minUpdateDate maxUpdateDate>} (dates as
	 * Timestamp.toString()) -> {@code <ConfigurationList><Configuration ConfigId CreateDate Partial SKU Type UpdateDate/>..}
	 * oldest first, at most limit rows.
	 */
	static Element getConfigurationList(Element input) {
		int limit = ModelRepository.parseInt(OmsXml.attr(input, "limit"), -1);
		String type = OmsXml.attr(input, "type");
		Timestamp minCreate = timestamp(input, "minCreateDate");
		Timestamp maxCreate = timestamp(input, "maxCreateDate");
		Timestamp minUpdate = timestamp(input, "minUpdateDate");
		Timestamp maxUpdate = timestamp(input, "maxUpdateDate");

		List<Saved> all = new ArrayList<Saved>(store.values());
		Collections.sort(all, new Comparator<Saved>() {
			public int compare(Saved a, Saved b) {
				return Long.compare(a.seq, b.seq);
			}
		});
		Element root = OmsXml.newRoot("ConfigurationList");
		int rows = 0;
		for (Saved s : all) {
			if (limit > 0 && rows >= limit)
				break;
			if (type != null && !type.equals(s.type))
				continue;
			if (!within(s.createDate, minCreate, maxCreate) || !within(s.updateDate, minUpdate, maxUpdate))
				continue;
			Element c = OmsXml.add(root, "Configuration");
			c.setAttribute("ConfigId", s.configId);
			c.setAttribute("CreateDate", s.createDate.toString());
			c.setAttribute("Partial", String.valueOf(s.partial));
			c.setAttribute("SKU", s.sku == null ? "" : s.sku);
			c.setAttribute("Type", s.type == null ? "" : s.type);
			c.setAttribute("UpdateDate", s.updateDate.toString());
			rows++;
		}
		return root;
	}

	/** {@code <Configuration ConfigId>} -> {@code <Configuration ConfigId><ConfiguratorBOM ../></Configuration>} (no BOM when unknown). */
	static Element getConfigurationDetail(Element input) {
		String key = configId(input);
		Element root = OmsXml.newRoot("Configuration");
		if (key == null)
			return root;
		root.setAttribute("ConfigId", key);
		Saved s = store.get(key);
		if (s != null) {
			Element bom = SCXmlUtils.createFromString(s.bomXml).getDocumentElement();
			OmsXml.copyInto(root, bom);
		}
		return root;
	}

	/** {@code <Configuration configId>} -> {@code <Configuration/>}; the configuration is removed. */
	static Element removeConfiguration(Element input) {
		String key = configId(input);
		if (key != null)
			store.remove(key);
		return OmsXml.newRoot("Configuration");
	}

	/** Empties the store (for checks). */
	static void clear() {
		store.clear();
	}

	private static String configId(Element input) {
		String key = OmsXml.attr(input, "ConfigId");
		return key != null ? key : OmsXml.attr(input, "configId");
	}

	private static Timestamp timestamp(Element input, String name) {
		String v = OmsXml.attr(input, name);
		if (v == null)
			return null;
		try {
			return Timestamp.valueOf(v);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Bad " + name + " (want yyyy-mm-dd hh:mm:ss[.f]): " + v);
		}
	}

	private static boolean within(Timestamp t, Timestamp min, Timestamp max) {
		return (min == null || !t.before(min)) && (max == null || !t.after(max));
	}
}
