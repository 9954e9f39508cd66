// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

/** A configuration message. */
public interface IMessage {
	String getType();
	String getText();
	String getPath();
}
