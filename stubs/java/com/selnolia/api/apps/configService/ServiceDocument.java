// Stand-in for the configurator engine API.
package com.selnolia.api.apps.configService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** A service answer; its children are those of the document's root element. Kept as XML text so it can be cached. */
public class ServiceDocument extends ServiceNode implements Serializable {
	private byte[] xml;

	public ServiceDocument(Document doc) {
		addChildren(doc.getDocumentElement());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			xml = out.toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot serialize service document", e);
		}
	}

	public Document toDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot parse service document", e);
		}
	}
}
