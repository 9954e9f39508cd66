// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.ArrayList;

/** Prices and entitles the items the engine hands it. */
public interface IPricingAdapter {
	void addLineItem(String path, String itemId, int qty, String UOM);
	ArrayList<IPriceItem> checkPrices(String orgCode, String customerId, String currency);
	int size();
	SCUIContext getUIContext();
	void setUIContext(SCUIContext context);
}
