// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

/** One difference between two BOMs. */
public interface IBomDifference {
	String ADDED = "added", REMOVED = "removed", QUANTITY_CHANGED = "quantityChanged";

	String getPath();
	String getKind();
	int getOldQuantity();
	int getNewQuantity();
}
