// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

/** Walks the picked items of a model and state into a BOM. */
public interface IBuildBomMessage {
	void doWalk() throws ConfiguratorException;
	ILineItemContainer getLineItems();
}
