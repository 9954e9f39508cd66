// Stand-in for the configurator engine: THE parser of the model format (a <Model> document, or a <ModelAnswer> holding one
// with Picks, PropertyPool, Messages and TraceLog).
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.bean.ItemBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigMessage;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ModelBean;
import com.selnolia.appservices.rulesEngine.ListType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BuildModel {
	private ArrayList<Pick> picks = new ArrayList<Pick>();
	private ConfigState state = new ConfigState();
	private ArrayList<ConfigLog> log = new ArrayList<ConfigLog>();
	private ArrayList<IMessage> messages = new ArrayList<IMessage>();

	public BuildModel() {
	}

	/** Builds the model of the document (its root is a Model element or holds one) and reads the answer's other parts. */
	public IModelBean parseResponse(Document doc) throws ConfiguratorException {
		picks = new ArrayList<Pick>();
		state = new ConfigState();
		log = new ArrayList<ConfigLog>();
		messages = new ArrayList<IMessage>();

		Element top = doc == null ? null : doc.getDocumentElement();
		Element modelElement = null;
		if (top != null) {
			if ("Model".equals(top.getTagName())) {
				modelElement = top;
			} else {
				modelElement = child(top, "Model");
				if (modelElement == null) {
					NodeList nl = top.getElementsByTagName("Model");
					if (nl.getLength() > 0)
						modelElement = (Element) nl.item(0);
				}
			}
		}
		if (modelElement == null)
			throw new ConfiguratorException("The document holds no Model");

		ModelBean model = parseModel(modelElement);
		state.setModel(model);

		if (top != modelElement) {
			Element e;
			if ((e = child(top, "Picks")) != null) {
				for (Element p : children(e, "Pick")) {
					String item = p.getAttribute("Item");
					int qty = parseInt(p.getAttribute("Quantity"), 1);
					picks.add(new Pick(item, qty, p.getAttribute("Value"), "pick"));
					ItemBean ib = (ItemBean) model.getObject(item);
					if (ib != null && ib.getIsVisible())
						ib.setQuantity(Math.max(qty, 0));
				}
				model.deriveClassQuantities();
			}
			if ((e = child(top, "PropertyPool")) != null) {
				for (Element p : children(e, "Entry")) {
					String name = p.getAttribute("Name");
					int type = parseInt(p.getAttribute("Type"), 0);
					state.add(p.getAttribute("Path"), new ConfigProperty(name, parseValue(name, type, p.getAttribute("Value")), type), 1);
				}
			}
			if ((e = child(top, "Messages")) != null) {
				for (Element m : children(e, "Message")) {
					ConfigMessage msg = new ConfigMessage(m.getAttribute("Type"), m.getAttribute("Path"), m.getAttribute("Text"));
					messages.add(msg);
					state.addMessage(msg);
				}
			}
			if ((e = child(top, "TraceLog")) != null) {
				for (Element l : children(e, "Log"))
					log.add(new ConfigLog(l.getAttribute("Message")));
				state.setLog(log);
			}
		}
		return model;
	}

	public ArrayList<Pick> getPicks() { return picks; }
	public IState getState() { return state; }
	public ArrayList<ConfigLog> getLog() { return log; }
	public ArrayList<IMessage> getMessages() { return messages; }

	private ModelBean parseModel(Element m) throws ConfiguratorException {
		OptionClassBean root = new OptionClassBean();
		readItem(root, m);
		if (root.getId() < 0)
			root.setId(0);
		root.setControlName(attr(m, "ControlName"));
		root.setIsSingleSelect("true".equalsIgnoreCase(m.getAttribute("SingleSelect")));
		ModelBean model = new ModelBean(root);
		model.setPath(attr(m, "Path"));
		for (Element p : children(m, "Property")) {
			ConfigProperty prop = parseProperty(p);
			root.set(prop);
			model.setPropertyScope(prop.getName(), attr(p, "Scope"));
		}
		// items without an Id get ids after the largest one in the file
		int maxId = root.getId();
		for (String tag : new String[] { "OptionClass", "OptionItem" }) {
			NodeList nl = m.getElementsByTagName(tag);
			for (int i = 0; i < nl.getLength(); i++)
				maxId = Math.max(maxId, parseInt(((Element) nl.item(i)).getAttribute("Id"), -1));
		}
		readChildren(model, root, m, new int[] { maxId + 1 });
		return model;
	}

	private void readChildren(ModelBean model, OptionClassBean parent, Element e, int[] nextId) throws ConfiguratorException {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			ItemBean item;
			if ("OptionClass".equals(c.getTagName())) {
				OptionClassBean oc = new OptionClassBean();
				oc.setControlName(attr(c, "ControlName"));
				oc.setIsSingleSelect("true".equalsIgnoreCase(c.getAttribute("SingleSelect")));
				item = oc;
			} else if ("OptionItem".equals(c.getTagName())) {
				item = new OptionItemBean();
			} else {
				continue;
			}
			readItem(item, c);
			for (Element p : children(c, "Property"))
				item.set(parseProperty(p));
			if (item.getId() < 0)
				item.setId(nextId[0]++);
			else if (model.isIdUsed(item.getId()))
				throw new ConfiguratorException("Item id " + item.getId() + " is used twice in model " + model.getFullName());
			model.add(parent, item, item.getId());
			if (item instanceof OptionClassBean)
				readChildren(model, (OptionClassBean) item, c, nextId);
		}
	}

	private void readItem(ItemBean item, Element e) throws ConfiguratorException {
		String name = attr(e, "Name");
		if (name == null)
			throw new ConfiguratorException("A " + e.getTagName() + " has no Name");
		item.setName(name);
		item.setId(parseInt(e.getAttribute("Id"), -1));
		String desc = attr(e, "Description");
		item.setDescription(desc == null ? name : desc);
		item.setSku(attr(e, "SKU"));
		item.setUom(attr(e, "UOM"));
		String price = attr(e, "Price");
		try {
			item.setPrice(price == null ? 0 : Double.parseDouble(price));
			String key = attr(e, "ItemKey");
			item.setItemKey(key == null ? null : Long.valueOf(key));
		} catch (NumberFormatException ex) {
			throw new ConfiguratorException("Bad Price or ItemKey on item " + name);
		}
	}

	private static ConfigProperty parseProperty(Element p) throws ConfiguratorException {
		String name = p.getAttribute("Name");
		if (name.length() == 0)
			throw new ConfiguratorException("A Property has no Name");
		int type = parseInt(p.getAttribute("Type"), 0);
		return new ConfigProperty(name, parseValue(name, type, p.getAttribute("Value")), type);
	}

	/**
	 * The value of a property of the given type read from its text: 0 String, 1 Double, 2 ListType (comma-separated),
	 * 3 Integer, 4 Long, 6 Long millis (or a yyyy-MM-dd date). A blank numeric value gives null.
	 */
	public static Object parseValue(String name, int type, String value) throws ConfiguratorException {
		String v = value == null ? "" : value.trim();
		try {
			switch (type) {
			case 1:
				return v.length() == 0 ? null : Double.valueOf(v);
			case 2:
				return new ListType(name, value == null ? "" : value);
			case 3:
				return v.length() == 0 ? null : Integer.valueOf((int) Double.parseDouble(v));
			case 4:
				return v.length() == 0 ? null : Long.valueOf(v);
			case 6:
				if (v.length() == 0)
					return null;
				if (v.matches("-?\\d+"))
					return Long.valueOf(v);
				return Long.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(v).getTime());
			default:
				return value == null ? "" : value;
			}
		} catch (NumberFormatException | ParseException e) {
			throw new ConfiguratorException("Bad value for property " + name + " of type " + type + ": " + value);
		}
	}

	private static String attr(Element e, String name) {
		String v = e.getAttribute(name);
		return v == null || v.length() == 0 ? null : v;
	}

	private static int parseInt(String s, int dflt) {
		if (s == null || s.trim().length() == 0)
			return dflt;
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static Element child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && tag.equals(((Element) n).getTagName()))
				return (Element) n;
		return null;
	}

	private static ArrayList<Element> children(Element parent, String tag) {
		ArrayList<Element> ret = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && tag.equals(((Element) n).getTagName()))
				ret.add((Element) n);
		return ret;
	}
}
