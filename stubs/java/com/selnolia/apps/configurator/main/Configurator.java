// Stand-in for the configurator engine: loads models from the model repository, prices and entitles items, applies picks,
// fires the plain rules (property expansion, web services, single-select check), computes prices and builds BOMs.
package com.selnolia.apps.configurator.main;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IAssociatedProductStruct;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IConfigWebService;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingAdapter;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IPricingSummary;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.AssociatedProductStruct;
import com.selnolia.apps.configurator.bean.ItemBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.model.ConfigMessage;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.LineItem;
import com.selnolia.apps.configurator.model.ModelBean;
import com.selnolia.apps.configurator.model.PropertyList;
import com.selnolia.apps.configurator.util.PriceItem;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class Configurator implements IConfigurator {
	private static final Logger log = Logger.getLogger(Configurator.class);

	public static final String MODEL_REPOSITORY = "MODEL_REPOSITORY";
	public static final String FUNCTION_HANDLERS = "com.selnolia.apps.configurator.main.Configurator.functionHandlers";
	public static final String PRICING_ADAPTER = "IPricingAdapter";
	public static final String WEB_SERVICE = "CONFIG: WEB SERVICE";
	public static final String DEFAULT_UOM = "EACH";
	public static final String SERVICE_CONTRACT_PHASE = "serviceContractCreate";

	/** A model document of the repository and how many of its models are checked out. */
	private static class StoredModel {
		final Document document;
		int checkedOut;

		StoredModel(Document document) { this.document = document; }
	}

	private static final Map<String,StoredModel> store = new LinkedHashMap<String,StoredModel>();

	private String firingPhase;
	private double totalPrice;
	private double leadTime;

	public Configurator() {
	}

	// ------------------------------------------------------------------ models

	/** A fresh model read from <MODEL_REPOSITORY>/<path>.xml (the parsed document is kept). */
	public IModelBean getModel(String modelPath) throws ConfiguratorException {
		String key = normalize(modelPath);
		StoredModel stored;
		synchronized (store) {
			stored = store.get(key);
			if (stored == null) {
				stored = new StoredModel(load(key));
				store.put(key, stored);
			}
			stored.checkedOut++;
		}
		ModelBean model;
		try {
			synchronized (stored) {
				model = (ModelBean) new BuildModel().parseResponse(stored.document);
			}
		} catch (ConfiguratorException e) {
			synchronized (store) {
				stored.checkedOut--;
			}
			throw e;
		}
		model.setRepositoryPath(key);
		model.setCheckedOut(true);
		return model;
	}

	public void releaseModel(IModelBean model) {
		if (!(model instanceof ModelBean) || !((ModelBean) model).isCheckedOut())
			return;
		ModelBean mb = (ModelBean) model;
		mb.setCheckedOut(false);
		synchronized (store) {
			StoredModel stored = store.get(mb.getRepositoryPath());
			if (stored != null && stored.checkedOut > 0)
				stored.checkedOut--;
		}
	}

	/** One property per stored model (name = path, value = "checked out: n") and "models" = their count. */
	public IPropertyList getStatus() {
		PropertyList ret = new PropertyList();
		synchronized (store) {
			for (Map.Entry<String,StoredModel> e : store.entrySet())
				ret.put(new ConfigProperty(e.getKey(), "checked out: " + e.getValue().checkedOut, 0));
			ret.put(new ConfigProperty("models", Integer.valueOf(store.size()), 3));
		}
		return ret;
	}

	/** Drops the stored models that are not checked out. */
	public void clear() {
		synchronized (store) {
			for (Iterator<StoredModel> i = store.values().iterator(); i.hasNext();)
				if (i.next().checkedOut <= 0)
					i.remove();
		}
	}

	/** Drops all stored models. */
	public void clearAll() {
		synchronized (store) {
			store.clear();
		}
	}

	private static String normalize(String modelPath) throws ConfiguratorException {
		if (modelPath == null || modelPath.trim().length() == 0)
			throw new ConfiguratorException("No model path given");
		String path = modelPath.trim().replace('\\', '/');
		while (path.startsWith("/"))
			path = path.substring(1);
		if (path.endsWith(".xml"))
			path = path.substring(0, path.length() - 4);
		return path;
	}

	private static Document load(String path) throws ConfiguratorException {
		File repo = repository();
		File file = new File(repo, path + ".xml");
		try {
			if (!file.isFile())
				throw new ConfiguratorException("Model not found: " + path);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			new BuildModel().parseResponse(doc); // a bad model is not kept
			return doc;
		} catch (ConfiguratorException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfiguratorException(new IOException("Cannot read model " + path + ": " + e.getMessage(), e));
		}
	}

	/** The repository folder: context attribute MODEL_REPOSITORY, else the system property of that name. */
	private static File repository() throws ConfiguratorException {
		Object repo = contextAttribute(MODEL_REPOSITORY);
		if (repo == null || repo.toString().trim().length() == 0)
			repo = System.getProperty(MODEL_REPOSITORY);
		if (repo == null || repo.toString().trim().length() == 0)
			throw new ConfiguratorException("No model repository (" + MODEL_REPOSITORY + ") is set");
		String dir = repo.toString().trim();
		if (dir.startsWith("file:"))
			return new File(URI.create(dir));
		return new File(dir);
	}

	/** An application-wide attribute of the configurator context. */
	private static Object contextAttribute(String name) {
		IApplicationContext ctx = ContextHolder.get();
		ConfiguratorContext cc = ctx instanceof ConfiguratorContext ? (ConfiguratorContext) ctx : new ConfiguratorContext(null, null, null, null);
		return cc.getContextAttribute(name);
	}

	private static ArrayList<ItemBean> items(IModelBean model) {
		return model instanceof ModelBean ? ((ModelBean) model).getItems() : new ArrayList<ItemBean>();
	}

	private static ItemBean item(IModelBean model, String fullName) {
		try {
			return (ItemBean) model.getObject(fullName);
		} catch (ConfiguratorException e) {
			return null;
		}
	}

	private static ItemBean item(IModelBean model, int id) {
		try {
			return (ItemBean) model.getObject(id);
		} catch (ConfiguratorException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ request handling and pricing

	public Vector getControlHandlers() {
		Vector ret = new Vector();
		ret.add(new ControlHandler());
		return ret;
	}

	/** Hands every option item with a SKU to the context's pricing adapter; no adapter gives an empty cache. */
	public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode, String orgCode) {
		PricingCache cache = new PricingCache();
		IApplicationContext ctx = ContextHolder.get();
		Object adapter = ctx == null ? null : ctx.getAttribute(PRICING_ADAPTER);
		if (!(adapter instanceof IPricingAdapter) || model == null)
			return cache;
		IPricingAdapter pricing = (IPricingAdapter) adapter;
		int count = 0;
		for (ItemBean item : items(model)) {
			if (item.getType() == ItemBean.OPTION_ITEM && item.getSku() != null && item.getSku().trim().length() > 0) {
				pricing.addLineItem(item.getFullName(), item.getSku(), 1, item.getUom() == null ? DEFAULT_UOM : item.getUom());
				count++;
			}
		}
		if (count == 0)
			return cache;
		try {
			ArrayList<IPriceItem> prices = pricing.checkPrices(orgCode, customerId, currency);
			if (prices != null)
				for (IPriceItem p : prices)
					cache.put(p);
		} catch (RuntimeException e) {
			log.error("Pricing failed for model " + model.getFullName(), e);
		}
		return cache;
	}

	/** Not entitled: the item is hidden (never picked). Entitled: its price is the unit price (else extended price / quantity). */
	public void applyEntitlementAndPrice(IModelBean model, IPricingCache prices, String currency, String customerId, String enterpriseCode, String orgCode) {
		if (model == null || !(prices instanceof PricingCache))
			return;
		for (IPriceItem pi : ((PricingCache) prices).getItems()) {
			ItemBean item = item(model, pi.getPath());
			if (item == null || !(pi instanceof PriceItem))
				continue;
			PriceItem p = (PriceItem) pi;
			if (!p.getIsEntitled()) {
				item.setIsVisible(false);
				item.setQuantity(0);
				continue;
			}
			Double unit = p.getUnit_Price();
			Double ext = p.getExtended_Price();
			if (unit != null && unit.doubleValue() > 0) {
				item.setPrice(unit.doubleValue());
			} else if (ext != null) {
				double qty = p.getQuantity() == null || p.getQuantity().doubleValue() <= 0 ? 1 : p.getQuantity().doubleValue();
				item.setPrice(ext.doubleValue() / qty);
			}
		}
	}

	/** Sets the item quantities from the picks map and returns a new state on the model. */
	public IState applyPicks(IModelBean model, Map picks, boolean usingXmlPicks, Integer callerId) {
		ConfigState state = new ConfigState();
		applyPicks(model, picks, state);
		return state;
	}

	private void applyPicks(IModelBean model, Map picks, ConfigState state) {
		state.setModel(model);
		if (!(model instanceof ModelBean))
			return;
		ModelBean mb = (ModelBean) model;
		Map p = picks == null ? Collections.emptyMap() : picks;
		ArrayList<ItemBean> all = mb.getItems();
		for (ItemBean item : all) {
			Integer q = quantity(p.get(String.valueOf(item.getId())));
			item.setQuantity(item.getIsVisible() && q != null ? Math.max(0, q.intValue()) : 0);
		}
		// "<id>none" = -1: the user removed every item of that option class
		for (Object k : p.keySet()) {
			String key = String.valueOf(k);
			Integer q = quantity(p.get(k));
			if (key.endsWith("none") && q != null && q.intValue() < 0) {
				try {
					ItemBean oc = item(mb, Integer.parseInt(key.substring(0, key.length() - 4)));
					if (oc instanceof OptionClassBean)
						for (Object child : ((OptionClassBean) oc).getChildren())
							((ItemBean) child).setQuantity(0);
				} catch (NumberFormatException e) {
				}
			}
		}
		mb.deriveClassQuantities();
		// the model properties are in the state from the start
		for (IProperty prop : mb.getProperties().getProperties())
			state.add(mb.getFullName(), prop, 1);
		for (ItemBean item : all) {
			Object value = p.get("uev" + item.getId());
			if (value != null) {
				ConfigProperty uev = new ConfigProperty("uev", value.toString(), 0);
				item.set(uev);
				state.add(item.getFullName(), uev, 1);
			} else {
				item.getProperties().remove("uev");
			}
		}
	}

	private static Integer quantity(Object v) {
		if (v instanceof Number)
			return Integer.valueOf(((Number) v).intValue());
		if (v instanceof String) {
			try {
				return Integer.valueOf((int) Double.parseDouble(((String) v).trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ rules

	public void setFiringPhase(String phase) { firingPhase = phase; }
	public String getFiringPhase() { return firingPhase; }

	/**
	 * The plain rules: the picked items' properties enter the state (with ${fn(args)} expanded), items naming a
	 * "CONFIG: WEB SERVICE" call it, and a single-select option class with more than one pick gets an error message.
	 */
	public void fireRules(IModelBean model, IState state, String currency, String customerId, String enterpriseCode, String orgCode) {
		if (model == null || state == null)
			return;
		ConfigState cs = state instanceof ConfigState ? (ConfigState) state : null;
		if (cs != null && cs.getModel() == null)
			cs.setModel(model);
		IStateEntry resolving = state.getStateEntry("_model", "resolveConstraints");
		if (resolving != null && resolving.getProperty() != null && "yes".equalsIgnoreCase(String.valueOf(resolving.getProperty().getValue()))) {
			state.log("Resolving constraints: rules are not fired");
			return;
		}
		state.log("Firing rules for " + model.getFullName() + " in phase " + firingPhase);
		Map handlers = functionHandlers();
		ArrayList<ItemBean> all = items(model);
		for (ItemBean item : all) {
			if (item.getQuantity() <= 0 || !item.getIsVisible())
				continue;
			if (cs != null)
				cs.setCurrentObject(item);
			state.log("Item " + item.getFullName() + " is picked, quantity " + item.getQuantity());
			String service = item.getStringProperty(WEB_SERVICE);
			if (service != null && service.trim().length() > 0)
				callWebService(item, service, state);
			for (IProperty prop : item.getProperties().getProperties()) {
				IProperty entered = prop;
				Object value = prop.getValue();
				if (value instanceof String && ((String) value).indexOf("${") >= 0) {
					String expanded = expand((String) value, state, handlers);
					if (!expanded.equals(value))
						entered = new ConfigProperty(prop.getName(), expanded, prop.getType());
				}
				state.add(item.getFullName(), entered, 1);
				state.log("  " + item.getFullName() + "." + prop.getName() + " = " + entered.getValue());
			}
		}
		if (cs != null)
			cs.setCurrentObject(null);
		for (ItemBean item : all) {
			if (!(item instanceof OptionClassBean) || !((OptionClassBean) item).getIsSingleSelect())
				continue;
			int picked = 0;
			for (Object child : ((OptionClassBean) item).getChildren())
				if (((ItemBean) child).getQuantity() > 0)
					picked++;
			if (picked > 1) {
				String text = "Only one item may be selected in " + (item.getDescription() != null ? item.getDescription() : item.getName());
				if (cs != null)
					cs.addMessage(new ConfigMessage("error", item.getFullName(), text));
				state.log("Error at " + item.getFullName() + ": " + text);
			}
		}
		state.log("Rules fired for " + model.getFullName());
	}

	private static Map functionHandlers() {
		Object handlers = contextAttribute(FUNCTION_HANDLERS);
		return handlers instanceof Map ? (Map) handlers : Collections.emptyMap();
	}

	private static final Pattern CALL = Pattern.compile("\\$\\{\\s*([\\w.]+)\\s*\\(([^)]*)\\)\\s*\\}");

	/** Replaces each ${fn(arg ...)} whose function is known by the handler's answer. */
	private static String expand(String text, IState state, Map handlers) {
		StringBuffer out = new StringBuffer();
		Matcher m = CALL.matcher(text);
		while (m.find()) {
			String result = m.group();
			Object handler = handlers.get(m.group(1));
			if (handler instanceof IExpansionHandler) {
				try {
					result = ((IExpansionHandler) handler).handle(state, tokenize(m.group(2)));
					state.log("  expanded " + m.group() + " -> " + result);
				} catch (RuntimeException e) {
					log.warn("Expansion of " + m.group() + " failed", e);
					state.log("  expansion of " + m.group() + " failed: " + e);
				}
			}
			m.appendReplacement(out, Matcher.quoteReplacement(result == null ? "" : result));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** "CONFIG: WEB SERVICE" = "<class> [arg ...]": initialize, perform, and its properties enter the state at the item. */
	private static void callWebService(ItemBean item, String spec, IState state) {
		ArrayList<String> tokens = tokenize(spec.trim());
		String className = tokens.remove(0);
		ArrayList args = new ArrayList(tokens);
		try {
			Object o = Class.forName(className).getDeclaredConstructor().newInstance();
			if (!(o instanceof IConfigWebService)) {
				state.log("  " + className + " is not a web service");
				return;
			}
			IConfigWebService service = (IConfigWebService) o;
			int rc = service.initialize(item.getFullName(), new Properties(), args);
			if (rc != 0) {
				state.log("  web service " + className + " did not initialize: " + rc);
				return;
			}
			ArrayList result = service.perform(state, args);
			state.log("  web service " + className + " called for " + item.getFullName());
			if (result != null) {
				for (Object r : result) {
					if (r instanceof IProperty) {
						state.add(item.getFullName(), (IProperty) r, 1);
						state.log("  " + item.getFullName() + "." + ((IProperty) r).getName() + " = " + ((IProperty) r).getValue());
					}
				}
			}
		} catch (Exception e) {
			log.warn("Web service " + className + " failed for " + item.getFullName(), e);
			state.log("  web service " + className + " failed: " + e);
		}
	}

	/** Space-separated tokens, each bare or single/double-quoted. */
	private static ArrayList<String> tokenize(String s) {
		ArrayList<String> ret = new ArrayList<String>();
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				int close = s.indexOf(c, i + 1);
				if (close < 0)
					close = n;
				ret.add(s.substring(i + 1, close));
				i = close + 1;
			} else {
				int start = i;
				while (i < n && !Character.isWhitespace(s.charAt(i)))
					i++;
				ret.add(s.substring(start, i));
			}
		}
		return ret;
	}

	// ------------------------------------------------------------------ prices

	/** Total = sum of price x quantity of the picked option items; lead time = largest picked "leadTime". */
	public void computePrice(IModelBean model) {
		totalPrice = 0;
		leadTime = 0;
		for (ItemBean item : items(model)) {
			if (item.getQuantity() <= 0 || !item.getIsVisible())
				continue;
			if (item.getType() == ItemBean.OPTION_ITEM)
				totalPrice += item.getPrice() * item.getQuantity();
			Double lt = item.getNumericProperty("leadTime");
			if (lt != null && lt.doubleValue() > leadTime)
				leadTime = lt.doubleValue();
		}
	}

	/** Prices a stored configuration's BOM lines (those with a SKU) through IConfigServiceHelper.getItemPricesForSKU. */
	public void computePrice(IModelBean model, String configurationId, ILineItemContainer bom) {
		computePrice(model);
		if (bom == null)
			return;
		ArrayList<IAssociatedProductStruct> products = new ArrayList<IAssociatedProductStruct>();
		for (Object o : bom.getAllLineItems()) {
			ILineItem line = (ILineItem) o;
			if (line.getSku() == null || line.getSku().trim().length() == 0)
				continue;
			int id = -1;
			try {
				id = Integer.parseInt(line.getItemId().trim());
			} catch (RuntimeException e) {
			}
			ItemBean item = model == null || id < 0 ? null : item(model, id);
			AssociatedProductStruct aps = new AssociatedProductStruct();
			aps.setId(id);
			aps.setProductId(line.getSku());
			aps.setQuantity(line.getQuantity());
			aps.setProductUOM(item != null && item.getUom() != null ? item.getUom() : DEFAULT_UOM);
			aps.setModelPrice(item != null ? item.getPrice() : line.getPrice() == null ? 0 : line.getPrice().doubleValue());
			products.add(aps);
		}
		if (products.isEmpty())
			return;
		try {
			IConfigServiceHelper helper = (IConfigServiceHelper) OMWrapper.getObject(IConfigServiceHelper.class);
			IApplicationContext ctx = ContextHolder.get();
			SCUIContext uiContext = ctx == null ? null : (SCUIContext) ctx.getAttribute("SCUIContext");
			IPricingSummary summary = helper.getItemPricesForSKU(uiContext, products);
			if (summary != null && summary.getSubTotal() != null)
				totalPrice = summary.getSubTotal().doubleValue();
		} catch (RuntimeException e) {
			log.error("Pricing configuration " + configurationId + " failed", e);
		}
	}

	public double getTotalPrice() { return totalPrice; }
	public double getLeadTime() { return leadTime; }

	// ------------------------------------------------------------------ states and BOMs

	/** The state's entries whose property names are keys of propMap. */
	public ArrayList getFilteredProperties(IState state, Map propMap) {
		ArrayList ret = new ArrayList();
		if (state == null || propMap == null)
			return ret;
		for (Object o : state.getProperties()) {
			IPresStateEntry e = (IPresStateEntry) o;
			if (e.getProperty() != null && propMap.containsKey(e.getProperty().getName()))
				ret.add(e);
		}
		return ret;
	}

	public IState createNewState() {
		return new ConfigState();
	}

	/** Parses the BOM XML and validates it in a new state. */
	public ILineItemContainer validate(String bomXml, ArrayList traceLog, ArrayList props) throws ConfiguratorException {
		IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ILineItemContainer bom;
		try {
			bom = parser.parse(bomXml);
		} catch (ConfiguredItemException e) {
			throw new ConfiguratorException(e);
		}
		return validate(new ConfigState(), bom, traceLog, props, false, null, null, null, null);
	}

	public ILineItemContainer validate(IState state, ILineItemContainer bom, ArrayList traceLog, ArrayList props) throws ConfiguratorException {
		return validate(state, bom, traceLog, props, false, null, null, null, null);
	}

	public ILineItemContainer validate(IState state, ILineItemContainer bom, ArrayList traceLog, ArrayList props, String currency, String customerId, String enterpriseCode, String orgCode) throws ConfiguratorException {
		return validate(state, bom, traceLog, props, true, currency, customerId, enterpriseCode, orgCode);
	}

	/**
	 * Loads the BOM's model, picks its lines (by full name), fires the rules (logging into traceLog), copies the state's
	 * entries into props and answers the BOM of the result.
	 */
	private ILineItemContainer validate(IState state, ILineItemContainer bom, ArrayList traceLog, ArrayList props, boolean price,
			String currency, String customerId, String enterpriseCode, String orgCode) throws ConfiguratorException {
		if (bom == null)
			throw new ConfiguratorException("No BOM to validate");
		String modelName = bom.getModelName();
		IModelBean model = getModel(modelName);
		try {
			ConfigState cs = state instanceof ConfigState ? (ConfigState) state : new ConfigState();
			if (traceLog != null)
				cs.setLog(traceLog);
			if (price)
				applyEntitlementAndPrice(model, retrievePrices(model, currency, customerId, enterpriseCode, orgCode), currency, customerId, enterpriseCode, orgCode);
			cs.log("Validating a configuration of " + modelName);
			Map picks = new HashMap();
			if (bom.getMajorLineItem() != null)
				picksFromLines(model, bom.getMajorLineItem(), model.getFullName(), picks, cs);
			if (SERVICE_CONTRACT_PHASE.equals(firingPhase) && cs.getModel() != null && cs.getModel() != model)
				servicePicks(cs.getModel(), model, picks, cs);
			applyPicks(model, picks, cs);
			fireRules(model, cs, currency, customerId, enterpriseCode, orgCode);
			if (props != null)
				props.addAll(cs.getProperties());
			return build(model, modelName, cs);
		} finally {
			releaseModel(model);
		}
	}

	/** The service contract rule: each item of the contract model whose SKU is picked in the state's (order) model is picked as often. */
	private static void servicePicks(IModelBean order, IModelBean contract, Map picks, ConfigState state) {
		Map<String,Integer> ordered = new HashMap<String,Integer>();
		for (ItemBean item : items(order))
			if (item.getQuantity() > 0 && item.getIsVisible() && item.getSku() != null)
				ordered.merge(item.getSku(), Integer.valueOf(item.getQuantity()), Integer::sum);
		for (ItemBean item : items(contract)) {
			Integer q = item.getType() == ItemBean.OPTION_ITEM ? ordered.get(item.getSku()) : null;
			if (q != null) {
				picks.put(String.valueOf(item.getId()), q);
				state.log("Service contract for " + item.getSku() + ": " + item.getFullName() + " x" + q);
			}
		}
	}

	/** Item id -> quantity (line quantity / ratio) (and "uev"+id -> value) for the lines of the BOM; a line's full name is its parent's + "." + its name. */
	private static void picksFromLines(IModelBean model, ILineItem line, String path, Map picks, ConfigState state) {
		ItemBean item = item(model, path);
		if (item == null) {
			state.log("Line " + path + " is not an item of the model");
		} else if (line.getQuantity() > 0) {
			picks.put(String.valueOf(item.getId()), Integer.valueOf((int) Math.round(line.getQuantity() / item.getRatio())));
			if (line.getValue() != null && line.getValue().length() > 0)
				picks.put("uev" + item.getId(), line.getValue());
		}
		if (line.getLineItems() != null)
			for (Object child : line.getLineItems())
				picksFromLines(model, (ILineItem) child, path + "." + ((ILineItem) child).getName(), picks, state);
	}

	private static ILineItemContainer build(IModelBean model, String modelName, ConfigState state) throws ConfiguratorException {
		IBuildBomMessage builder = (IBuildBomMessage) OMWrapper.getObject(IBuildBomMessage.class, model, modelName, state);
		builder.doWalk();
		ILineItemContainer ret = builder.getLineItems();
		if (ret != null)
			for (IMessage m : state.getMessages())
				if ("error".equalsIgnoreCase(m.getType()))
					ret.setHasErrors(true);
		return ret;
	}

	/** The BOM of the model with nothing picked. */
	public ILineItemContainer buildContainer(String modelName, String currency, String customerId, String enterpriseCode, String orgCode) throws ConfiguratorException {
		IModelBean model = getModel(modelName);
		try {
			ConfigState state = new ConfigState();
			applyPicks(model, null, state);
			return build(model, modelName, state);
		} finally {
			releaseModel(model);
		}
	}

	/** Copies the order BOM's prices (by SKU) into the maintenance BOM and marks all its lines as not rule-picked. */
	public void fillPricesClearFlags(ILineItemContainer orderBom, ILineItemContainer maintenanceBom) {
		if (maintenanceBom == null)
			return;
		Map<String,BigDecimal> prices = new HashMap<String,BigDecimal>();
		if (orderBom != null)
			for (Object o : orderBom.getAllLineItems()) {
				ILineItem line = (ILineItem) o;
				if (line.getSku() != null && line.getPrice() != null && !prices.containsKey(line.getSku()))
					prices.put(line.getSku(), line.getPrice());
			}
		for (Object o : maintenanceBom.getAllLineItems()) {
			ILineItem line = (ILineItem) o;
			if (line.getSku() != null && prices.containsKey(line.getSku()))
				line.setPrice(prices.get(line.getSku()));
			if (line instanceof LineItem)
				((LineItem) line).setIsRulePicked(false);
		}
	}
}
