// Stand-in for the configurator engine: an item of a model (option class, type 1, or option item, type 2).
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.PropertyList;

import java.io.Serializable;

public abstract class ItemBean implements IItemBean, Serializable {
	public static final int OPTION_CLASS = 1, OPTION_ITEM = 2;

	private int id = -1;
	private String name;
	private String description;
	private String fullName;
	private PropertyList properties = new PropertyList();
	private int quantity;
	private double price;
	private String sku;
	private String uom;
	private Long itemKey;
	private boolean visible = true;
	private String nestedConfiguration;
	private String nestedProperties;
	private ItemBean parent;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getFullName() { return fullName; }
	public void setFullName(String fullName) { this.fullName = fullName; }
	public abstract int getType();

	public PropertyList getProperties() { return properties; }
	public void setProperties(PropertyList properties) { this.properties = properties; }

	/** Sets (or, for a null value, removes) a string property. */
	public void set(String name, String value) {
		if (value == null) {
			properties.remove(name);
			return;
		}
		IProperty p = properties.get(name);
		if (p instanceof ConfigProperty) {
			((ConfigProperty) p).setValue(value);
			((ConfigProperty) p).setType(0);
		} else {
			properties.put(new ConfigProperty(name, value, 0));
		}
	}

	public void set(IProperty property) { properties.put(property); }

	public String getStringProperty(String name) {
		IProperty p = properties.get(name);
		return p == null || p.getValue() == null ? null : p.getValue().toString();
	}

	public Double getNumericProperty(String name) {
		IProperty p = properties.get(name);
		Object v = p == null ? null : p.getValue();
		if (v instanceof Number)
			return Double.valueOf(((Number) v).doubleValue());
		if (v instanceof String) {
			try {
				return Double.valueOf(((String) v).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	public int getQuantity() { return quantity; }
	public void setQuantity(int quantity) { this.quantity = quantity; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public String getSku() { return sku; }
	public void setSku(String sku) { this.sku = sku; }
	public String getUom() { return uom; }
	public void setUom(String uom) { this.uom = uom; }
	public Long getItemKey() { return itemKey; }
	public void setItemKey(Long itemKey) { this.itemKey = itemKey; }

	/** False when the item is not entitled: it is hidden and never picked. */
	public boolean getIsVisible() { return visible; }
	public boolean isVisible() { return visible; }
	public void setIsVisible(boolean visible) { this.visible = visible; }

	public void setNestedConfiguration(String xml) { nestedConfiguration = xml; }
	public void setNestedProperties(String xml) { nestedProperties = xml; }

	/** The option class holding this item; null for the model root. */
	public ItemBean getParent() { return parent; }
	public void setParent(ItemBean parent) { this.parent = parent; }

	/** The numeric "ratio" property, 1.0 by default. */
	public double getRatio() {
		Double r = getNumericProperty("ratio");
		return r == null || r.doubleValue() == 0 ? 1.0 : r.doubleValue();
	}

	public double getRawRatio() { return getRatio(); }

	public String toString() { return fullName + " [" + id + "] x" + quantity; }
}
