// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** An element view of a service answer: tag name, attributes and child elements. */
public class ServiceNode implements Serializable {
	private String name;
	private Map<String,String> attributes = new LinkedHashMap<String,String>();
	private ArrayList<ServiceNode> children = new ArrayList<ServiceNode>();

	protected ServiceNode() {
	}

	public ServiceNode(Element element) {
		name = element.getTagName();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		addChildren(element);
	}

	protected void addChildren(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				children.add(new ServiceNode((Element) n));
		}
	}

	public String getName() { return name; }
	public Map<String,String> getAttributes() { return attributes; }
	public int childSize() { return children.size(); }
	public ServiceNode getChild(int i) { return children.get(i); }
}
