/*
 * Holds three nullable Double pricing figures: start price, discount and subtotal. Nothing here
 * derives one figure from the others; each getter returns whatever was last stored.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configurator.IPricingSummary;

public class PricingSummary implements IPricingSummary {
	public PricingSummary() {
	}

	/**
	 * Stores the three values exactly as given, with no check that the subtotal matches the start
	 * price less the discount.
	 */
	public PricingSummary(Double startPrice, Double discount, Double subTotal) {
		this.startprice = startPrice;
		this.discount = discount;
		this.subtotal = subTotal;
	}
	
	/**
	 * @see com.selnolia.api.apps.configurator.IPricingSummary#getDiscount()
	 */
	public Double getDiscount() {
		return this.discount;
	}

	/**
	 * @see com.selnolia.api.apps.configurator.IPricingSummary#getStartPrice()
	 */
	public Double getStartPrice() {
		return this.startprice;
	}

	/**
	 * @see com.selnolia.api.apps.configurator.IPricingSummary#getSubTotal()
	 */
	public Double getSubTotal() {
		return this.subtotal;
	}

	/**
	 * @see com.selnolia.api.apps.configurator.IPricingSummary#setDiscount(java.lang.Double)
	 */
	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	/**
	 * @see com.selnolia.api.apps.configurator.IPricingSummary#setStartPrice(java.lang.Double)
	 */
	public void setStartPrice(Double startPrice) {
		this.startprice = startPrice;
	}

	/**
	 * @see com.selnolia.api.apps.configurator.IPricingSummary#setSubTotal(java.lang.Double)
	 */
	public void setSubTotal(Double subTotal) {
		this.subtotal = subTotal;
	}

	/**
	 * All three fields start as null. A getter returns null until its setter or the three-argument
	 * constructor supplies a value.
	 */
	private Double startprice = null;

	private Double discount = null;

	private Double subtotal = null;

}
