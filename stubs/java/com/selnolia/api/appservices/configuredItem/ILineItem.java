// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/** A line of a BOM; holds its child lines. */
public interface ILineItem {
	ArrayList getLineItems();
	void addLineItem(ILineItem item);
	String getName();
	void setName(String name);
	int getQuantity();
	void setQuantity(int quantity);
	String getDescription();
	void setDescription(String description);
	String getItemId();
	void setItemId(String itemId);
	Long getItemKey();
	void setItemKey(Long itemKey);
	BigDecimal getPrice();
	void setPrice(BigDecimal price);
	String getSku();
	void setSku(String sku);
	String getValue();
	void setValue(String value);
	boolean getIsVisible();
	void setIsVisible(boolean visible);
	String getCommerceItemKey();
	boolean getIsRulePicked();
}
