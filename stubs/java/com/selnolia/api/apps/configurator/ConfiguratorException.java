// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configurator;

import com.selnolia.api.exception.SelnoliaException;

public class ConfiguratorException extends SelnoliaException {
	public ConfiguratorException(String message) { super(message); }
	public ConfiguratorException(Throwable cause) { super(cause); }
}
