// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import com.selnolia.api.exception.SelnoliaException;

public class InvalidModelPathException extends SelnoliaException {
	public InvalidModelPathException(String message) { super(message); }
}
