// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import com.selnolia.api.exception.SelnoliaException;

public class InvalidModelLocaleException extends SelnoliaException {
	public InvalidModelLocaleException(String message) { super(message); }
}
