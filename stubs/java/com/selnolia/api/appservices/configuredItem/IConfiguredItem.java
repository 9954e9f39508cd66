// Stand-in for the configurator engine API.
package com.selnolia.api.appservices.configuredItem;

import org.w3c.dom.Element;

/** Parses and writes ConfiguratorBOM XML. */
public interface IConfiguredItem {
	ILineItemContainer parse(String xml) throws ConfiguredItemException;
	ILineItemContainer parse(Element bom) throws ConfiguredItemException;
	String toXML(ILineItemContainer container, String encoding) throws ConfiguredItemException;
}
