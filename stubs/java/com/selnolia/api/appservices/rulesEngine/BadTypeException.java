// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.rulesEngine;

import com.selnolia.api.apps.configurator.ConfiguratorException;

public class BadTypeException extends ConfiguratorException {
	public BadTypeException(String message) { super(message); }
}
