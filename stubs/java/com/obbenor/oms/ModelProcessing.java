// Stand-in for the order-management server: the model-processing APIs (processConfigurationPicks, generateConfigurationBOM, validateConfiguration, extractPicksFromConfigurationBOM), run through the configurator engine stand-in.
package com.obbenor.oms;

import com.obbenor.framework.utils.SCXmlUtils;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.Configurator;
import com.selnolia.apps.configurator.model.ConfiguredItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

final class ModelProcessing {

	/** The pricing attributes the callers put on their requests. */
	private static final String[] PRICING = { "Currency", "CustomerID", "EnterpriseCode", "OrganizationCode" };

	private ModelProcessing() {
	}

	/** A pick by item full name. */
	private static final class PickData {
		final int quantity;
		final String value;

		PickData(int quantity, String value) {
			this.quantity = quantity;
			this.value = value == null ? "" : value;
		}
	}

	private interface EngineCall {
		Element run(IConfigurator configurator) throws Exception;
	}

	// ---------------------------------------------------------------- APIs

	/**
	 * {@code <ManagePicks Path [pricing]>} + Include/Exclude + {@code <AddPick Item Quantity Value/>} / {@code <RemovePick Item/>}
	 * + {@code <Picks><Pick Item Quantity Value/></Picks>}: the Picks, then the AddPick/RemovePick in order, are applied to
	 * the model (a ResolveItem then wins its single-select class) and its rules fired. Answers {@code <ModelAnswer>} with the Model (filters applied), the resulting
	 * Picks, the PropertyPool of the state, its Messages and (with an Include Class="traceLog") its TraceLog.
	 */
	static Element processConfigurationPicks(final Element input) {
		final String path = ModelRepository.cleanPath(OmsXml.attr(input, "Path"));
		final ModelRepository.Filters filters = new ModelRepository.Filters(input);
		final LinkedHashMap<String, PickData> picks = readPicks(OmsXml.child(input, "Picks"));
		for (Element e : OmsXml.children(input, null)) {
			if (e.getTagName().equals("AddPick")) {
				String item = OmsXml.attr(e, "Item");
				if (item != null)
					picks.put(item, new PickData(ModelRepository.parseInt(OmsXml.attr(e, "Quantity"), 1), e.getAttribute("Value")));
			} else if (e.getTagName().equals("RemovePick")) {
				String item = OmsXml.attr(e, "Item");
				if (item != null)
					picks.remove(item);
			}
		}
		final Element root = OmsXml.newRoot("ModelAnswer");
		ModelRepository.addModel(root, path, input);

		return withEngine(new EngineCall() {
			public Element run(IConfigurator configurator) throws Exception {
				IModelBean model = configurator.getModel(path);
				try {
					resolve(model, OmsXml.attr(input, "ResolveItem"), picks);
					List<String> unknown = new ArrayList<String>();
					Map pickMap = toPickMap(model, picks, unknown);
					IState state = configurator.applyPicks(model, pickMap, false, null);
					ArrayList<ConfigLog> log = null;
					if (filters.includes("traceLog") && state instanceof ConfigState) {
						log = new ArrayList<ConfigLog>();
						((ConfigState) state).setLog(log);
					}
					configurator.fireRules(model, state, attr(input, "Currency"), attr(input, "CustomerID"),
							attr(input, "EnterpriseCode"), attr(input, "OrganizationCode"));

					Element picksOut = OmsXml.add(root, "Picks");
					for (Map.Entry<String, PickData> p : picks.entrySet()) {
						if (unknown.contains(p.getKey()))
							continue;
						Element pe = OmsXml.add(picksOut, "Pick");
						pe.setAttribute("Item", p.getKey());
						pe.setAttribute("Quantity", String.valueOf(p.getValue().quantity));
						pe.setAttribute("Value", p.getValue().value);
					}

					Element pool = OmsXml.add(root, "PropertyPool");
					for (Object o : state.getProperties()) {
						if (!(o instanceof IPresStateEntry))
							continue;
						IPresStateEntry se = (IPresStateEntry) o;
						IProperty prop = se.getProperty();
						if (prop == null)
							continue;
						Element entry = OmsXml.add(pool, "Entry");
						entry.setAttribute("Path", se.getPath() == null ? "" : se.getPath());
						entry.setAttribute("Name", prop.getName());
						entry.setAttribute("Type", String.valueOf(prop.getType()));
						entry.setAttribute("Value", valueText(prop.getValue()));
					}

					Element messages = OmsXml.add(root, "Messages");
					for (String item : unknown)
						addMessage(messages, "warning", item, "The model has no item " + item + "; the pick was ignored");
					if (state instanceof ConfigState)
						for (IMessage m : ((ConfigState) state).getMessages())
							addMessage(messages, m.getType(), m.getPath(), m.getText());

					if (filters.includes("traceLog")) {
						Element trace = OmsXml.add(root, "TraceLog");
						ArrayList entries = log != null ? log : state.getLog();
						if (entries != null)
							for (Object l : entries) {
								Element le = OmsXml.add(trace, "Log");
								le.setAttribute("Message", l instanceof ConfigLog ? ((ConfigLog) l).getMessage() : String.valueOf(l));
							}
					}
					return root;
				} finally {
					configurator.releaseModel(model);
				}
			}
		});
	}

	/**
	 * {@code <GenerateBom Path [pricing]><Picks><Pick Item Quantity Value/></Picks></GenerateBom>} -> the ConfiguratorBOM
	 * of the picks (after the rules fired) as root element. Picks of items the model lacks are ignored.
	 */
	static Element generateConfigurationBOM(final Element input) {
		final String path = ModelRepository.cleanPath(OmsXml.attr(input, "Path"));
		ModelRepository.readModel(path); // a clear error for an unknown model
		final LinkedHashMap<String, PickData> picks = readPicks(OmsXml.child(input, "Picks"));
		return withEngine(new EngineCall() {
			public Element run(IConfigurator configurator) throws Exception {
				IModelBean model = configurator.getModel(path);
				try {
					Map pickMap = toPickMap(model, picks, new ArrayList<String>());
					IState state = configurator.applyPicks(model, pickMap, false, null);
					configurator.fireRules(model, state, attr(input, "Currency"), attr(input, "CustomerID"),
							attr(input, "EnterpriseCode"), attr(input, "OrganizationCode"));
					IBuildBomMessage build = (IBuildBomMessage) OMWrapper.getObject(IBuildBomMessage.class, model, path, state);
					build.doWalk();
					return bomAnswer(build.getLineItems());
				} finally {
					configurator.releaseModel(model);
				}
			}
		});
	}

	/** The ConfiguratorBOM element (the request root, or its child) -> the validated ConfiguratorBOM as root element. */
	static Element validateConfiguration(Element input) {
		Element bom = "ConfiguratorBOM".equals(input.getTagName()) ? input : OmsXml.child(input, "ConfiguratorBOM");
		if (bom == null)
			throw new IllegalArgumentException("validateConfiguration needs a ConfiguratorBOM");
		Element copy = OmsXml.copyAsRoot(bom);
		for (String a : PRICING)
			copy.removeAttribute(a);
		final String bomXml = SCXmlUtils.getString(copy);
		return withEngine(new EngineCall() {
			public Element run(IConfigurator configurator) throws Exception {
				return bomAnswer(configurator.validate(bomXml, null, null));
			}
		});
	}

	/**
	 * {@code <ExtractPicks [pricing] Country Language><ConfiguratorBOM ModelName ..>} -> {@code <ModelAnswer>} with the
	 * Model of the BOM's ModelName and the Picks of every line (Item = dot path of line Names, Quantity = line quantity /
	 * the item's ratio, Value).
	 */
	static Element extractPicksFromConfigurationBOM(Element input) {
		Element bom = "ConfiguratorBOM".equals(input.getTagName()) ? input : OmsXml.child(input, "ConfiguratorBOM");
		if (bom == null)
			throw new IllegalArgumentException("extractPicksFromConfigurationBOM needs a ConfiguratorBOM");
		Element root = OmsXml.newRoot("ModelAnswer");
		ModelRepository.addModel(root, OmsXml.attr(bom, "ModelName"), null);
		Element picks = OmsXml.add(root, "Picks");
		addLinePicks(picks, bom, null, root);
		return root;
	}

	// ---------------------------------------------------------------- internals

	/** Picks of the lines under parent; modelParent is the model element holding their items (null when unknown). */
	private static void addLinePicks(Element picks, Element parent, String parentName, Element modelParent) {
		for (Element line : OmsXml.children(parent, "LineItem")) {
			String name = line.getAttribute("Name");
			String fullName = parentName == null ? name : parentName + "." + name;
			Element item = null;
			for (Element c : modelParent == null ? new ArrayList<Element>() : OmsXml.children(modelParent, null))
				if (name.equals(c.getAttribute("Name")) && c.getTagName().matches("Model|OptionClass|OptionItem"))
					item = c;
			Element p = OmsXml.add(picks, "Pick");
			p.setAttribute("Item", fullName);
			int qty = ModelRepository.parseInt(OmsXml.attr(line, "Quantity"), 1);
			p.setAttribute("Quantity", String.valueOf(qty == 0 ? 0 : Math.round(qty / ratio(item))));
			p.setAttribute("Value", line.getAttribute("Value"));
			addLinePicks(picks, line, fullName, item);
		}
	}

	/** The item's numeric "ratio" property (BOM quantity per picked one), 1 when absent. */
	private static double ratio(Element item) {
		for (Element prop : item == null ? new ArrayList<Element>() : OmsXml.children(item, "Property"))
			if ("ratio".equals(prop.getAttribute("Name"))) {
				try {
					double r = Double.parseDouble(prop.getAttribute("Value"));
					return r == 0 ? 1 : r;
				} catch (NumberFormatException e) {
					return 1;
				}
			}
		return 1;
	}

	/** ResolveItem (an item's full name) wins its single-select option class: it is picked and its siblings are not. */
	private static void resolve(IModelBean model, String itemName, Map<String, PickData> picks) throws Exception {
		IItemBean item = itemName == null ? null : model.getObject(itemName);
		if (item == null)
			return;
		IItemBean parent = model.getParentObject(item.getId());
		if (parent instanceof IOptionClassBean && ((IOptionClassBean) parent).getIsSingleSelect())
			for (Object sibling : ((IOptionClassBean) parent).getChildren())
				if (sibling != item)
					picks.remove(((IItemBean) sibling).getFullName());
		if (!picks.containsKey(itemName))
			picks.put(itemName, new PickData(1, ""));
	}

	private static LinkedHashMap<String, PickData> readPicks(Element picksElement) {
		LinkedHashMap<String, PickData> ret = new LinkedHashMap<String, PickData>();
		for (Element p : OmsXml.children(picksElement, "Pick")) {
			String item = OmsXml.attr(p, "Item");
			if (item != null)
				ret.put(item, new PickData(ModelRepository.parseInt(OmsXml.attr(p, "Quantity"), 1), p.getAttribute("Value")));
		}
		return ret;
	}

	/** The engine's picks map: item id -> Integer quantity, "uev"+id -> value; items the model lacks go to unknown. */
	private static Map toPickMap(IModelBean model, Map<String, PickData> picks, List<String> unknown) {
		Map<String, Object> ret = new HashMap<String, Object>();
		for (Iterator<Map.Entry<String, PickData>> it = picks.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, PickData> p = it.next();
			IItemBean item = null;
			try {
				item = model.getObject(p.getKey());
			} catch (Exception e) {
				item = null;
			}
			if (item == null) {
				unknown.add(p.getKey());
				continue;
			}
			String id = String.valueOf(item.getId());
			ret.put(id, Integer.valueOf(p.getValue().quantity));
			if (p.getValue().value.length() > 0)
				ret.put("uev" + id, p.getValue().value);
		}
		return ret;
	}

	private static Element bomAnswer(ILineItemContainer bom) throws Exception {
		IConfiguredItem writer = new ConfiguredItem();
		return SCXmlUtils.createFromString(writer.toXML(bom, "UTF-8")).getDocumentElement();
	}

	private static void addMessage(Element messages, String type, String path, String text) {
		Element m = OmsXml.add(messages, "Message");
		m.setAttribute("Type", type == null ? "" : type);
		m.setAttribute("Path", path == null ? "" : path);
		m.setAttribute("Text", text == null ? "" : text);
	}

	/** A property value as text: lists comma-separated, others String.valueOf, null "". */
	private static String valueText(Object value) {
		if (value == null)
			return "";
		if (value instanceof IListType) {
			StringBuilder sb = new StringBuilder();
			List values = ((IListType) value).getValues();
			if (values != null)
				for (Object v : values) {
					if (sb.length() > 0)
						sb.append(',');
					sb.append(v);
				}
			return sb.toString();
		}
		return String.valueOf(value);
	}

	private static String attr(Element e, String name) {
		return OmsXml.attr(e, name);
	}

	/**
	 * Runs an engine call with a configurator context: the request thread's one, or (when there is none, e.g. outside
	 * the web application) a new one whose MODEL_REPOSITORY context attribute is the server's repository.
	 */
	private static Element withEngine(EngineCall call) {
		boolean created = false;
		if (ContextHolder.get() == null) {
			ConfiguratorContext ctx = new ConfiguratorContext(null, null, Locale.getDefault(), null);
			ctx.setContextAttribute(OmsSettings.MODEL_REPOSITORY, OmsSettings.modelRepository().getAbsolutePath());
			ContextHolder.set(ctx);
			created = true;
		}
		try {
			return call.run(new Configurator());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getClass().getSimpleName() + ": " + e.getMessage(), e);
		} finally {
			if (created)
				ContextHolder.set(null);
		}
	}
}
