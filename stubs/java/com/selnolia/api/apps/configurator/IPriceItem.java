// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

public interface IPriceItem {
	String getSKU();
	Double getQuantity();
	String getUOM();
	String getPath();
}
