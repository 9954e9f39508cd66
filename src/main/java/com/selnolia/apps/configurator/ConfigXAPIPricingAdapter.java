/*
 * Prices configured items through two mashup calls made with the stored SCUIContext: an item list
 * lookup decides which item and unit-of-measure pairs are entitled now, then an item price lookup
 * prices each line. checkPrices uses the lines queued by addLineItem and checkOrderPrices a list
 * passed in; both build the getItemList input, read effective dates into an entitlement map, build
 * the getItemPrice input and merge its output with that map into new PriceItem objects. Pricing
 * codes come from the call, else the adapter's fields, else the session.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingAdapter;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.apps.configurator.util.PriceItem;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigXAPIPricingAdapter implements IPricingAdapter 
{
  private static final Logger log = Logger.getLogger(ConfigXAPIPricingAdapter.class);
  /**
   * Lines queued by addLineItem; checkPrices sends the whole list each time and size reports its
   * length.
   */
  protected ArrayList<IPriceItem> m_priceCheck = new ArrayList<IPriceItem>();
  /**
   * Adapter-level defaults, used by getPricingValue when a call passes null and before any session
   * attribute is read.
   */
  private String _organizationCode = null;
  private String _enterpiseCode = null;
  private String _currency = null;
  private String _customerId = null;
  /**
   * Context for every mashup call, every session lookup and the locale of the item list request;
   * stays null if the no-argument constructor finds no application context.
   */
  private SCUIContext _context = null;
  // Mashup ids used for the item price and item list lookups
  public static final String GET_ITEM_PRICE_MASHUP_ID = "getItemPrice001";
  public static final String GET_ITEM_LIST_MASHUP_ID = "getItemList001";
  
  /**
   * Takes the SCUIContext from the "SCUIContext" attribute of the IApplicationContext that
   * ContextHolder returns; without one the adapter has no context until setUIContext is called.
   */
  public ConfigXAPIPricingAdapter()
  {
    // Get the commerce context itself
    IApplicationContext configContext = ContextHolder.get();
    if(configContext!=null)
    {
      SCUIContext uiContext = (SCUIContext)configContext.getAttribute("SCUIContext");
      this.setUIContext(uiContext);
    }
    else
    {
      log.warn("SCUIContext missing in the IApplicationContext");    
    }
  }

  public ConfigXAPIPricingAdapter(SCUIContext uiContext)
  {
    this.setUIContext(uiContext);
  }
  
  /**
   * Sets the context and all four adapter defaults at once; any default left null falls through to
   * the session value when pricing.
   */
  public ConfigXAPIPricingAdapter(SCUIContext uiContext, String organizationCode, String enterpriseCode, String currency, String customerId)
  {
  	// Enable the pricing context used to do this
  	this.setUIContext(uiContext);
  	this.setOrganizationCode(organizationCode);
  	this.setEnterpiseCode(enterpriseCode);
  	this.setCurrency(currency);
  	this.setCustomerId(customerId);
  }
  
  /** 
   * Adds a line item to the list of items to be processed for pricing.
   */
  public void addLineItem(String path, String itemId, int quantity, String UOM)
  {
    // The path is sent as the LineID of the price request and comes back as the path of the priced
    // item, which lets callers match results to the lines they queued. Quantity is held as a
    // Double, so 3 is later sent as "3.0".
    PriceItem p = new PriceItem();
    p.setPath(path);
    p.setSKU(itemId);
    p.setUOM(UOM);
    p.setQuantity(new Double(quantity));
    m_priceCheck.add(p);
  }
  
  /**
   * Prices the given items without touching the queued list. The item list call runs first because
   * its output fills the entitlement map that extractPricingOutput reads for every result.
   */
  public ArrayList<IPriceItem> checkOrderPrices(ArrayList<IPriceItem> items, String organizationCode, String customerId, String currency)
  {
    HashMap<String, Boolean> entitlementMap = new HashMap<String, Boolean>();
    Element entitleElem = createInputForItemList(this._context, items, organizationCode);
    if(log.isDebugEnabled()) log.debug("Input to getItemList : " + SCXmlUtils.getString(entitleElem));

    Element entitleOutElem = (Element) SCUIMashupHelper.invokeMashup(GET_ITEM_LIST_MASHUP_ID, entitleElem, this._context);
    if(log.isDebugEnabled()) log.debug("Output to getItemList : " + SCXmlUtils.getString(entitleOutElem));
    extractOutputForEntitlementBasedOnDates(entitleOutElem, entitlementMap);

    Element apiElement = createInputForItemPrices(this._context, items, organizationCode, customerId, currency);
    if(log.isDebugEnabled()) log.debug("Input to getItemPrice : " + SCXmlUtils.getString(apiElement));
    Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_ITEM_PRICE_MASHUP_ID, apiElement, this._context);
    if(log.isDebugEnabled()) log.debug("Output to getItemPrice : " + SCXmlUtils.getString(outElement));
    ArrayList<IPriceItem> retList = extractPricingOutput(outElement, entitlementMap);
    return retList;
  }

  /**
   * Builds one new PriceItem for each LineItem element found anywhere under the price output, in
   * document order; results tie back to requests only through LineID, not list position.
   */
  private ArrayList<IPriceItem> extractPricingOutput(Element outElement,		HashMap<String, Boolean> entitlementMap) {
		ArrayList<IPriceItem> retlist = new ArrayList<IPriceItem>();
		NodeList lineItemList = outElement.getElementsByTagName("LineItem");

		if (lineItemList != null) {
			for (int i = 0; i < lineItemList.getLength(); ++i) {
				Element lineItemElement = (Element) lineItemList.item(i);

				String lineId = lineItemElement.getAttribute("LineID");
				String itemId = lineItemElement.getAttribute("ItemID");
				String uom = lineItemElement.getAttribute("UnitOfMeasure");
				Double qty = YFCCommon.doublefromString(lineItemElement.getAttribute("Quantity"));
				Double linePrice = YFCCommon.doublefromString(lineItemElement.getAttribute("LinePrice"));	
				Double listPrice = YFCCommon.doublefromString(lineItemElement.getAttribute("ListPrice"));
				Double extendedPrice = YFCCommon.doublefromString(lineItemElement
						.getAttribute("ExtendedPrice"));
				YFCCommon.doublefromString(lineItemElement.getAttribute("AbsoluteAdjustment"));
				Double percentAdjustment = YFCCommon.doublefromString(lineItemElement.getAttribute("PercentAdjustment"));
				Double unitPrice = YFCCommon.doublefromString(lineItemElement.getAttribute("UnitPrice"));
				Double lineAdjustment = YFCCommon.doublefromString(lineItemElement.getAttribute("LineAdjustment"));
				
				// Same itemId:uom form as the entitlement map, for example item A in unit EACH
				// gives A:EACH, so entitlement needs the price line's unit of measure to match the
				// item list entry exactly.
				String key = itemId + ":" + uom;
				PriceItem p = new PriceItem();
				// A line is entitled only if it has child nodes and the item list marked its key
				// true; a key absent from the map, such as an item with no PrimaryInformation,
				// gives false.
				if (lineItemElement.hasChildNodes() == true
						&& entitlementMap.get(key) != null
						&& entitlementMap.get(key).booleanValue()) {
					p.setIsEntitled(true);
				} else {
					p.setIsEntitled(false);
				}

				p.setPath(lineId);
				p.setSKU(itemId);
				p.setUOM(uom);
				p.setQuantity(qty);

				// Price carries the extended price as a BigDecimal, while the Double fields below
				// keep the individual amounts of the breakdown.
				p.setPrice(BigDecimal.valueOf(extendedPrice.doubleValue()));
				p.setList_Price(listPrice);
				p.setUnit_Price(unitPrice); 
				p.setExtended_Price(extendedPrice);
				p.setLine_Adjustment(lineAdjustment);
				p.setLine_Price(linePrice);
				p.setPercent_Adjustment(percentAdjustment); 

				if (log.isDebugEnabled()) {
					log.debug("Item Id : " + itemId + " is entitled = "
							+ p.getIsEntitled() + " extended price = "
							+ extendedPrice);
				}
				retlist.add(p);
			}
		}

		return (retlist);
	}

  /**
   * Builds an ItemPrice element with the resolved pricing attributes and a LineItems child holding
   * one LineItem per entry in list order; unlike the item list query, entries with an empty SKU
   * are still sent.
   */
  private Element createInputForItemPrices(SCUIContext uiContext, ArrayList<IPriceItem> priceCheck, String organizationCode, String customerId, String currency) {
		// ------------------------------------------------//
    // Description: Input XML for yfcgetItemPrice api. //
		// ------------------------------------------------//
    
		DocumentBuilder oDocBuilder = null;

		try {
			oDocBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		Document inDoc = oDocBuilder.newDocument();

		Element apiElement = inDoc.createElement("ItemPrice");
    setPricingAttributes(uiContext, apiElement, organizationCode, customerId, currency);

		Element lineItemsElement = inDoc.createElement("LineItems");
		apiElement.appendChild(lineItemsElement);
		
		Iterator<IPriceItem> iter = priceCheck.iterator();
		while(iter.hasNext()) {
			IPriceItem priceItem = iter.next();
			Element lineItemElement = inDoc.createElement("LineItem");
			lineItemElement.setAttribute("ItemID", priceItem.getSKU());
			lineItemElement.setAttribute("Quantity", priceItem.getQuantity().toString());
			lineItemElement.setAttribute("UnitOfMeasure", priceItem.getUOM());
			lineItemElement.setAttribute("LineID", priceItem.getPath());
			lineItemsElement.appendChild(lineItemElement);
		}
		// The root is attached to its document after its children are built, and the caller gets
		// the root element rather than the Document.
		inDoc.appendChild(apiElement);
		return apiElement;
	}

  /**
   * Each attribute is added only when a value resolves, so a missing one is left off the request
   * instead of being sent empty. A missing currency or organization code is logged as a warning,
   * the other two only at debug level.
   */
  private void setPricingAttributes(SCUIContext uiContext, Element apiElement, String organizationCode, String customerId, String currency)
	{
    currency = getPricingValue(uiContext, currency, _currency, IConfigServiceHelper.YIC_CURRENCY);
    if(currency!=null){
      apiElement.setAttribute("Currency", currency);
    } else {
      log.warn("Currency not found in Context.");
    }

    customerId = getPricingValue(uiContext, customerId, _customerId, IConfigServiceHelper.YIC_CUSTOMER_ID);
    if(customerId!=null){
      apiElement.setAttribute("CustomerID", customerId);
    } else {
      if(log.isDebugEnabled()) log.debug("CustomerID not found in Context.");
    }   
    
    // Enterprise code has no per-call argument, so it comes from the adapter field or else the
    // session.
    String enterpriseCode = getPricingValue(uiContext, null, _enterpiseCode, IConfigServiceHelper.YIC_ENTERPRISE_CODE);
    if(enterpriseCode!=null){
      apiElement.setAttribute("EnterpriseCode", enterpriseCode);
    } else {
      if(log.isDebugEnabled()) log.debug("EnterpriseCode not found in Context.");
    }   
    
    organizationCode = getPricingValue(uiContext, organizationCode, _organizationCode, IConfigServiceHelper.YIC_ORGANIZATION_CODE);
    if(organizationCode!=null) {
      apiElement.setAttribute("OrganizationCode", organizationCode);
    } else {
      log.warn("OrganizationCode not found in Context.");
    }   
  }

  // The value given to the call, else the one set on the adapter, else the session's
  private String getPricingValue(SCUIContext uiContext, String value, String adapterValue, String sessionKey)
  {
    if(value!=null) return value;
    if(adapterValue!=null) return adapterValue;
    // Reached only when both earlier values are null; an absent session attribute yields null,
    // which setPricingAttributes treats as not found.
    return (String)uiContext.getSession().getAttribute(sessionKey);
  }
  
   // Checks the pricing for items  against sales channel etcs.
  public ArrayList<IPriceItem> checkPrices(String organizationCode, String customerId, String currency)
  {
    // Same two-step flow as checkOrderPrices, run over every line queued by addLineItem; the queue
    // is read but not emptied.
    HashMap<String, Boolean> entitlementMap = new HashMap<String, Boolean>();
    Element entitleElem = createInputForItemList(this._context, this.m_priceCheck, organizationCode);
    if(log.isDebugEnabled()) log.debug("Input to getItemList : " + SCXmlUtils.getString(entitleElem));

    Element entitleOutElem = (Element) SCUIMashupHelper.invokeMashup(GET_ITEM_LIST_MASHUP_ID, entitleElem, this._context);
    if(log.isDebugEnabled()) log.debug("Output to getItemList : " + SCXmlUtils.getString(entitleOutElem));
    extractOutputForEntitlementBasedOnDates(entitleOutElem, entitlementMap);

    Element apiElement = createInputForItemPrices(this._context, this.m_priceCheck, organizationCode, customerId, currency);
    if(log.isDebugEnabled()) log.debug("Input to getItemPrice : " + SCXmlUtils.getString(apiElement));
    Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_ITEM_PRICE_MASHUP_ID, apiElement, this._context);
    if(log.isDebugEnabled()) log.debug("Output to getItemPrice : " + SCXmlUtils.getString(outElement));
    ArrayList<IPriceItem> retList = extractPricingOutput(outElement, entitlementMap);
    return retList;
 }

  /**
   * Records true or false per itemId:uom key from the getItemList output. Items with an empty
   * ItemID are skipped, and once a key is in the map later Item elements with that key are
   * ignored.
   */
  private void extractOutputForEntitlementBasedOnDates(Element entitleOutElem,
			HashMap<String, Boolean> entitlementMap) {
		NodeList itemList = entitleOutElem.getElementsByTagName("Item");
		if (itemList != null) {
			for (int i = 0; i < itemList.getLength(); ++i) {
				Element itemElement = (Element) itemList.item(i);
				String itemId = itemElement.getAttribute("ItemID");
				String uom = itemElement.getAttribute("UnitOfMeasure");
				YFCDate startDate = null;
				YFCDate endDate = null;

				if (itemId != null && itemId.length() > 0) {
					String key = itemId + ":" + uom;
					if (entitlementMap.get(key) == null) {
						// Only direct children are scanned for PrimaryInformation; when none
						// exists no entry is made, and the key later counts as not entitled.
						NodeList childnodes = itemElement.getChildNodes();
						for (int j = 0; j < childnodes.getLength(); ++j) {
							Node childNode = childnodes.item(j);
							if (childNode instanceof Element) {
								Element childElem = (Element) childNode;
								if ("PrimaryInformation"
										.equals(childElem.getTagName())) {
									String startDateStr = childElem
											.getAttribute("EffectiveStartDate");
									String endDateStr = childElem
											.getAttribute("EffectiveEndDate");
									// With both effective dates present, the item is entitled only
									// if the current time is strictly after the start and strictly
									// before the end; if either date is void it is entitled with
									// no date check.
									if (!YFCObject.isVoid(startDateStr) && !YFCObject.isVoid(endDateStr)) {
										startDate = YFCDate.getYFCDate(startDateStr);
										endDate = YFCDate.getYFCDate(endDateStr);
										YFCDate currentTime = new YFCDate(System.currentTimeMillis());
										if (currentTime.before(endDate) == true && currentTime.after(startDate) == true) {
											entitlementMap.put(key, new Boolean(true));
										} else {
											entitlementMap.put(key, new Boolean(false));
										}
									} else {
										entitlementMap.put(key, new Boolean(true));
									}
								}
							}

						}

					}
				}
			}
		}
	}

  /**
   * Builds an Item query whose ComplexQuery holds a single Or with one ItemID expression per
   * entry, so one call looks up every requested item. Entries with a null or empty SKU are left
   * out, repeated SKUs give repeated expressions, and unit of measure is not part of the query.
   */
  private Element createInputForItemList(SCUIContext context, ArrayList<IPriceItem> check, String organizationCode) {
		// ------------------------------------------------//
		// Description: Input XML for getItemList api.     //
		// ------------------------------------------------//
		
		DocumentBuilder oDocBuilder = null;

		try {
			oDocBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		Document inDoc = oDocBuilder.newDocument();

		Element itemElem = inDoc.createElement("Item");
		inDoc.appendChild(itemElem);

		// Organization code resolves with the same precedence as in the price request; the display
		// locale comes from the context's user preferences, so a context must be set before this
		// runs.
		itemElem.setAttribute("CallingOrganizationCode", getPricingValue(context, organizationCode, _organizationCode, IConfigServiceHelper.YIC_ORGANIZATION_CODE));		
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", 
				context.getUserPreferences().getLocale().getLocaleCode());

		Element complexQueryElem = inDoc.createElement("ComplexQuery");
		Element nodeORNodeElem = inDoc.createElement("Or");

		itemElem.appendChild(complexQueryElem);
		complexQueryElem.appendChild(nodeORNodeElem);  // We will create an OR node

		Iterator<IPriceItem> skuIter = check.iterator();

		while (skuIter.hasNext()) {
			IPriceItem sku = skuIter.next();
			if (sku.getSKU() != null && sku.getSKU().length() > 0) {
				Element expressionElem = inDoc.createElement("Exp");
				nodeORNodeElem.appendChild(expressionElem);
				expressionElem.setAttribute("Name", "ItemID");
				expressionElem.setAttribute("Value", sku.getSKU());
			}
		}
		return (itemElem);
	}

	/**
	 * Counts only the lines queued by addLineItem; items passed to checkOrderPrices are not
	 * included.
	 */
	public int size()
  {
    return this.m_priceCheck.size();
  }
  
  public SCUIContext getUIContext() {
    return _context;
  }
  
  /** Sets the pricing application context for use with the Pricing Adapter */   
  public void setUIContext(SCUIContext context) {
    this._context = context;
  }
  
  /** Returns the organization code currently set for use with the Pricing Adapter */  
  public String getOrganizationCode() {
    return _organizationCode;
  }
  
  /** Sets the organization code to be used with the Pricing Adapter */  
  public void setOrganizationCode(String organizationCode) {
    _organizationCode = organizationCode;
  }
  
  /** Returns the enterprise code currently set for use with the Pricing Adapter */  
  public String getEnterpiseCode() {
    return _enterpiseCode;
  }
  
  /** Sets the enterprise code to be used with the Pricing Adapter */
  public void setEnterpiseCode(String enterpiseCode) {
    _enterpiseCode = enterpiseCode;
  }
  
  /** Returns the currency code used in the pricing adapter */
  public String getCurrency() {
    return _currency;
  }
  
  /** Sets the currency code used in the pricing adapter */
  public void setCurrency(String currency) {
    _currency = currency;
  }
  
  /** Returns the customerId used in the pricing adapter */
  public String getCustomerId() {
    return _customerId;
  }
  
  /** Sets the customerId to be used with the Pricing Adapter */
  public void setCustomerId(String customerId) {
    _customerId = customerId;
  }
}
