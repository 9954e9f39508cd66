// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import com.selnolia.api.exception.SelnoliaException;

public class InvalidModelTypeException extends SelnoliaException {
	public InvalidModelTypeException(String message) { super(message); }
}
