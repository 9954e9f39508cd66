// Stand-in for the vendor UI framework: SCXmlUtils (DOM helpers).
package com.obbenor.framework.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class SCXmlUtils {

	private static final Logger log = Logger.getLogger(SCXmlUtils.class);

	/** A namespace-aware builder that refuses DOCTYPEs (no external entities) and prints nothing on errors. */
	public static DocumentBuilder newDocumentBuilder() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}
				public void error(SAXParseException e) throws SAXParseException {
					throw e;
				}
				public void fatalError(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			return db;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new document with an empty root element of that name. */
	public static Document createDocument(String rootTag) {
		Document doc = newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement(rootTag));
		return doc;
	}

	/** Parses the string; null for null or malformed XML. */
	public static Document createFromString(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("Not well-formed XML: " + e.getMessage());
			return null;
		}
	}

	public static void setAttribute(Element elem, String name, String value) {
		elem.setAttribute(name, value);
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public static String getAttribute(Element elem, String name) {
		if (elem == null || !elem.hasAttribute(name)) {
			return null;
		}
		return elem.getAttribute(name);
	}

	/** The first direct child element with that tag name, or null. */
	public static Element getChildElement(Element parent, String tag) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The direct child elements. */
	public static Iterator<Element> getChildren(Element parent) {
		List<Element> children = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					children.add((Element) n);
				}
			}
		}
		return children.iterator();
	}

	/** The node (document or element) as an XML string without declaration; null for null. */
	public static String getString(Node node) {
		if (node == null) {
			return null;
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			log.warn("Cannot serialize node", e);
			return String.valueOf(node);
		}
	}
}
