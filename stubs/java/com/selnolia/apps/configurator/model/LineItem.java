// Stand-in for the configurator engine: one line of a BOM (ConfiguratorBOM LineItem) and its child lines.
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.configuredItem.ILineItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class LineItem implements ILineItem, Serializable {
	private ArrayList lineItems = new ArrayList();
	private String name;
	private String description;
	private String sku;
	private String itemId;
	private Long itemKey;
	private BigDecimal price = BigDecimal.ZERO;
	private int quantity;
	private String value;
	private String commerceItemKey;
	private boolean visible = true;
	private boolean rulePicked;
	private double leadTime;

	public LineItem() {
	}

	public ArrayList getLineItems() { return lineItems; }
	public void addLineItem(ILineItem item) { lineItems.add(item); }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getQuantity() { return quantity; }
	public void setQuantity(int quantity) { this.quantity = quantity; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getItemId() { return itemId; }
	public void setItemId(String itemId) { this.itemId = itemId; }
	public Long getItemKey() { return itemKey; }
	public void setItemKey(Long itemKey) { this.itemKey = itemKey; }
	public BigDecimal getPrice() { return price; }
	public void setPrice(BigDecimal price) { this.price = price; }
	public String getSku() { return sku; }
	public void setSku(String sku) { this.sku = sku; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public boolean getIsVisible() { return visible; }
	public void setIsVisible(boolean visible) { this.visible = visible; }
	public String getCommerceItemKey() { return commerceItemKey; }
	public void setCommerceItemKey(String commerceItemKey) { this.commerceItemKey = commerceItemKey; }
	public boolean getIsRulePicked() { return rulePicked; }
	public void setIsRulePicked(boolean rulePicked) { this.rulePicked = rulePicked; }
	public double getLeadTime() { return leadTime; }
	public void setLeadTime(double leadTime) { this.leadTime = leadTime; }

	public String toString() {
		return "LineItem[" + name + " x" + quantity + ", children=" + lineItems.size() + "]";
	}
}
