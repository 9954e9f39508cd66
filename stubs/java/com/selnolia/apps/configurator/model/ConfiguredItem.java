// Stand-in for the configurator engine: reads and writes the ConfiguratorBOM XML of a line item container.
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The BOM format:
 * <pre>
 * &lt;ConfiguratorBOM ModelName='..' errors='false' containerOnly='false' Version='1.0'&gt;
 *  &lt;LineItem SKU Name Description Quantity CommerceItemKey Price leadTime ItemID ItemKey Visible RulePicked [Value]&gt;
 *    nested LineItems &lt;/LineItem&gt;
 *  [&lt;Messages&gt;&lt;Message Type Path Text/&gt;&lt;/Messages&gt;]
 * &lt;/ConfiguratorBOM&gt;
 * </pre>
 */
public class ConfiguredItem implements IConfiguredItem {
	public static final String BOM = "ConfiguratorBOM";

	public ConfiguredItem() {
	}

	public ILineItemContainer parse(String xml) throws ConfiguredItemException {
		if (xml == null || xml.trim().length() == 0)
			throw new ConfiguredItemException("No ConfiguratorBOM XML given");
		Document doc;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler() {
				public void fatalError(SAXParseException e) throws SAXException { throw e; }
				public void error(SAXParseException e) throws SAXException { throw e; }
			});
			doc = builder.parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			throw new ConfiguredItemException("Malformed ConfiguratorBOM XML: " + e.getMessage());
		}
		return parse(doc.getDocumentElement());
	}

	/** Reads the given ConfiguratorBOM element, or the first one below the given element. */
	public ILineItemContainer parse(Element element) throws ConfiguredItemException {
		Element bom = null;
		if (element != null) {
			if (BOM.equals(element.getNodeName()))
				bom = element;
			else {
				NodeList found = element.getElementsByTagName(BOM);
				if (found.getLength() > 0)
					bom = (Element) found.item(0);
			}
		}
		if (bom == null)
			throw new ConfiguredItemException("No ConfiguratorBOM element found");

		LineItemContainer container = new LineItemContainer();
		container.setModelName(bom.getAttribute("ModelName"));
		container.setHasErrors(Boolean.parseBoolean(bom.getAttribute("errors").trim()));
		container.setContainerOnly(Boolean.parseBoolean(bom.getAttribute("containerOnly").trim()));
		if (bom.hasAttribute("Version"))
			container.setVersionNumber(bom.getAttribute("Version"));
		for (Node n = bom.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			if ("LineItem".equals(n.getNodeName()))
				container.addLineItem(parseLine((Element) n));
			else if ("Messages".equals(n.getNodeName())) {
				if (container.getMessages() == null)
					container.setMessages(new ArrayList());
				for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling())
					if (m instanceof Element && "Message".equals(m.getNodeName())) {
						Element e = (Element) m;
						container.addMessage(new ConfigMessage(attr(e, "Type"), attr(e, "Path"), attr(e, "Text")));
					}
			}
		}
		return container;
	}

	private static LineItem parseLine(Element e) throws ConfiguredItemException {
		LineItem line = new LineItem();
		line.setSku(attr(e, "SKU"));
		line.setName(attr(e, "Name"));
		line.setDescription(attr(e, "Description"));
		line.setCommerceItemKey(blankToNull(attr(e, "CommerceItemKey")));
		line.setItemId(blankToNull(attr(e, "ItemID")));
		line.setValue(attr(e, "Value"));
		try {
			String s = blankToNull(attr(e, "Quantity"));
			line.setQuantity(s == null ? 0 : (int) Math.round(Double.parseDouble(s)));
			s = blankToNull(attr(e, "Price"));
			line.setPrice(s == null ? BigDecimal.ZERO : new BigDecimal(s));
			s = blankToNull(attr(e, "leadTime"));
			line.setLeadTime(s == null ? 0 : Double.parseDouble(s));
			s = blankToNull(attr(e, "ItemKey"));
			line.setItemKey(s == null ? null : Long.valueOf(s));
		} catch (NumberFormatException ex) {
			throw new ConfiguredItemException("Bad number in LineItem " + attr(e, "Name") + ": " + ex.getMessage());
		}
		String visible = attr(e, "Visible");
		line.setIsVisible(visible == null || !"false".equalsIgnoreCase(visible.trim()));
		String rulePicked = attr(e, "RulePicked");
		line.setIsRulePicked(rulePicked != null && "true".equalsIgnoreCase(rulePicked.trim()));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "LineItem".equals(n.getNodeName()))
				line.addLineItem(parseLine((Element) n));
		return line;
	}

	/** The attribute's value, or null when absent. */
	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String blankToNull(String s) {
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	/** Writes the container as ConfiguratorBOM XML (no XML declaration; the encoding is not used). */
	public String toXML(ILineItemContainer container, String encoding) throws ConfiguredItemException {
		if (container == null)
			throw new ConfiguredItemException("No line item container given");
		boolean containerOnly = container instanceof LineItemContainer && ((LineItemContainer) container).getContainerOnly();
		StringBuilder sb = new StringBuilder();
		sb.append("<ConfiguratorBOM");
		attr(sb, "ModelName", container.getModelName());
		attr(sb, "errors", String.valueOf(container.getHasErrors()));
		attr(sb, "containerOnly", String.valueOf(containerOnly));
		attr(sb, "Version", container.getVersionNumber() == null ? "1.0" : container.getVersionNumber());
		sb.append('>');
		ArrayList roots = container instanceof LineItemContainer ? ((LineItemContainer) container).getLineItems()
				: rootsOf(container);
		for (Object root : roots)
			writeLine(sb, (ILineItem) root);
		ArrayList messages = container.getMessages();
		if (messages != null && !messages.isEmpty()) {
			sb.append("<Messages>");
			for (Object o : messages) {
				IMessage m = o instanceof IMessage ? (IMessage) o : new ConfigMessage(null, null, String.valueOf(o));
				sb.append("<Message");
				attr(sb, "Type", m.getType());
				attr(sb, "Path", m.getPath());
				attr(sb, "Text", m.getText());
				sb.append("/>");
			}
			sb.append("</Messages>");
		}
		sb.append("</ConfiguratorBOM>");
		return sb.toString();
	}

	/** For other containers: the lines of getAllLineItems() that are nobody's child. */
	private static ArrayList rootsOf(ILineItemContainer container) {
		ArrayList all = container.getAllLineItems();
		ArrayList roots = new ArrayList(all);
		for (Object o : all)
			roots.removeAll(((ILineItem) o).getLineItems());
		return roots;
	}

	private static void writeLine(StringBuilder sb, ILineItem line) {
		sb.append("<LineItem");
		attr(sb, "SKU", line.getSku());
		attr(sb, "Name", line.getName());
		attr(sb, "Description", line.getDescription());
		attr(sb, "Quantity", String.valueOf(line.getQuantity()));
		attr(sb, "CommerceItemKey", line.getCommerceItemKey());
		attr(sb, "Price", line.getPrice() == null ? "0" : line.getPrice().toPlainString());
		attr(sb, "leadTime", String.valueOf(line instanceof LineItem ? ((LineItem) line).getLeadTime() : 0.0));
		attr(sb, "ItemID", line.getItemId());
		attr(sb, "ItemKey", line.getItemKey() == null ? null : line.getItemKey().toString());
		attr(sb, "Visible", String.valueOf(line.getIsVisible()));
		attr(sb, "RulePicked", String.valueOf(line.getIsRulePicked()));
		if (line.getValue() != null)
			attr(sb, "Value", line.getValue());
		ArrayList children = line.getLineItems();
		if (children == null || children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object child : children)
			writeLine(sb, (ILineItem) child);
		sb.append("</LineItem>");
	}

	/** Appends name='value' (null as ''), escaping the value. */
	private static void attr(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("='");
		if (value != null)
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '\'': sb.append("&apos;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append("&#9;"); break;
				default:
					if (c >= 0x20 || Character.isSurrogate(c)) {
						if (c != 0xFFFE && c != 0xFFFF)
							sb.append(c);
					}
				}
			}
		sb.append('\'');
	}
}
