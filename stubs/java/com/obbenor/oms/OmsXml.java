// Stand-in for the order-management server: XML helpers of its APIs (documents, children, reading data files).
package com.obbenor.oms;

import com.obbenor.framework.utils.SCXmlUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class OmsXml {

	private OmsXml() {
	}

	/** A new document whose root element has the given tag; answers the root. */
	static Element newRoot(String tag) {
		return SCXmlUtils.createDocument(tag).getDocumentElement();
	}

	static Element add(Element parent, String tag) {
		Element e = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(e);
		return e;
	}

	/** Copies an element (deeply) of another document under the parent; answers the copy. */
	static Element copyInto(Element parent, Element source) {
		Element copy = (Element) parent.getOwnerDocument().importNode(source, true);
		parent.appendChild(copy);
		return copy;
	}

	/** A new document holding a deep copy of the element as its root; answers the root. */
	static Element copyAsRoot(Element source) {
		Document doc = SCXmlUtils.newDocumentBuilder().newDocument();
		Element copy = (Element) doc.importNode(source, true);
		doc.appendChild(copy);
		return copy;
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> ret = new ArrayList<Element>();
		if (parent == null)
			return ret;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName())))
				ret.add((Element) n);
		return ret;
	}

	static Element child(Element parent, String tag) {
		List<Element> l = children(parent, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The attribute's value, or null when it is absent or blank. */
	static String attr(Element e, String name) {
		if (e == null || !e.hasAttribute(name))
			return null;
		String v = e.getAttribute(name).trim();
		return v.length() == 0 ? null : v;
	}

	/** Reads an XML file; whitespace-only text and comments between elements are dropped. */
	static Element parse(File file) {
		try {
			return compact(SCXmlUtils.newDocumentBuilder().parse(file).getDocumentElement());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}

	/** Reads a data file of the server from the classpath (e.g. "oms/pricelist.xml"), as parse(File) does. */
	static Element parseResource(String resource) {
		try (InputStream in = OmsXml.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null)
				throw new IllegalStateException("Server data file not found on the classpath: " + resource);
			return compact(SCXmlUtils.newDocumentBuilder().parse(in).getDocumentElement());
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + resource + ": " + e.getMessage(), e);
		}
	}

	private static Element compact(Element node) {
		Node n = node.getFirstChild();
		while (n != null) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.COMMENT_NODE
					|| (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0))
				node.removeChild(n);
			else if (n.getNodeType() == Node.ELEMENT_NODE)
				compact((Element) n);
			n = next;
		}
		return node;
	}
}
