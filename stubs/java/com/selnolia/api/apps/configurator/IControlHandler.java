// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import java.util.Map;

/** Fills the picks map from the request. */
public interface IControlHandler {
	void handleSelnoliaRequest(IModelBean model, RequestMapper request, Map picks) throws ConfiguratorException;
}
