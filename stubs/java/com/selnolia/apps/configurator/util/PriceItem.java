// Stand-in for the configurator engine: the price and entitlement of one item (path = the item's full name) from the pricing adapter.
package com.selnolia.apps.configurator.util;

import com.selnolia.api.apps.configurator.IPriceItem;

import java.io.Serializable;
import java.math.BigDecimal;

public class PriceItem implements IPriceItem, Serializable {
	private String path;
	private String sku;
	private String uom;
	private Double quantity;
	private boolean isEntitled;
	private BigDecimal price;
	private Double listPrice, unitPrice, extendedPrice, lineAdjustment, linePrice, percentAdjustment;

	public PriceItem() {
	}

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getSKU() { return sku; }
	public void setSKU(String sku) { this.sku = sku; }
	public String getUOM() { return uom; }
	public void setUOM(String uom) { this.uom = uom; }
	public Double getQuantity() { return quantity; }
	public void setQuantity(Double quantity) { this.quantity = quantity; }
	public boolean getIsEntitled() { return isEntitled; }
	public void setIsEntitled(boolean isEntitled) { this.isEntitled = isEntitled; }
	public BigDecimal getPrice() { return price; }
	public void setPrice(BigDecimal price) { this.price = price; }
	public void setList_Price(Double listPrice) { this.listPrice = listPrice; }
	public Double getUnit_Price() { return unitPrice; }
	public void setUnit_Price(Double unitPrice) { this.unitPrice = unitPrice; }
	public Double getExtended_Price() { return extendedPrice; }
	public void setExtended_Price(Double extendedPrice) { this.extendedPrice = extendedPrice; }
	public void setLine_Adjustment(Double lineAdjustment) { this.lineAdjustment = lineAdjustment; }
	public void setLine_Price(Double linePrice) { this.linePrice = linePrice; }
	public void setPercent_Adjustment(Double percentAdjustment) { this.percentAdjustment = percentAdjustment; }

	public String toString() {
		return "PriceItem[" + path + " " + sku + " x" + quantity + " unit=" + unitPrice + " ext=" + extendedPrice + " entitled=" + isEntitled + "]";
	}
}
