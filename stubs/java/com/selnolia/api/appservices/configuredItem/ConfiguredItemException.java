// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

import com.selnolia.api.exception.SelnoliaException;

public class ConfiguredItemException extends SelnoliaException {
	public ConfiguredItemException(String message) { super(message); }
	public ConfiguredItemException(Throwable cause) { super(cause); }
}
