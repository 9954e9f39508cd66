/*
 * Builds XML requests for remote product-configuration, model-lookup, configuration-storage,
 * business-rule and item-pricing operations, sends each through a mashup keyed by a fixed ID, and
 * turns each reply into a service document, a line-item container, a property set, a string or a
 * pricing summary. Nearly every public method follows one path: a private createInputFor builder
 * makes a fresh DOM document from the shared DocumentBuilder, the request is logged at debug
 * level, invokeMashup sends it with the UI context, and the reply is wrapped or read by a private
 * extractor. Most requests that carry a BOM or picks, and both price requests, copy currency,
 * customer, enterprise and organization codes from session attributes through
 * setPricingAttributes. Line-item containers are serialized to UTF-8 XML by the configured-item
 * object and parsed back into DOM before they go into a request. Business rules are fetched once
 * and then kept in the session under a single key.
 */
package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configService.FilterSpec;
import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidModelTypeException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IAssociatedProductStruct;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IPricingSummary;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.util.YFCCommon;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no per-call data apart from the shared builder; each request gets its own new Document, so
 * nodes from different calls never share an owner document.
 */
public class ConfigXAPIServiceHelper implements IConfigServiceHelper{

	/**
	 * Mashup identifiers handed to invokeMashup. getModel chooses between the flat and the nested
	 * model IDs by its type argument, both price methods share the item-price ID, and the short
	 * managePicks overload reaches the process-picks ID through the long one.
	 */
	public static final String EXTRACT_PICKS_FROM_CONFIGURATION_BOM_MASHUP_ID="extractPicksFromConfigurationBOM001";
	public static final String GENERATE_CONFIGURATION_BOM_MASHUP_ID="generateConfigurationBOM001";
	public static final String GET_CONFIGURATION_MODEL_MASHUP_ID="getConfigurationModel001";
	public static final String GET_FLAT_CONFIGURATION_MODEL_MASHUP_ID="getFlatConfigurationModel001";
	public static final String GET_MODEL_GROUPS_AND_MODELS_MASHUP_ID="getModelGroupsAndModels001";
	public static final String PROCESS_CONFIGURATION_PICKS_MASHUP_ID="processConfigurationPicks001";
	public static final String VALIDATE_CONFIGURATION_MASHUP_ID="validateConfiguration001";
	public static final String GET_CONFIGURATION_DETAIL_MASHUP_ID="getConfigurationDetail001";
	public static final String MANAGE_CONFIGURATION_BOM_MASHUP_ID="manageConfiguration001";
	public static final String REMOVE_CONFIGURATION_BOM_MASHUP_ID="removeConfiguration001";				
	public static final String GET_CONFIGURATION_LIST_MASHUP_ID="getConfigurationList001";
	public static final String GET_RULE_LIST_MASHUP_ID="getRuleList001";
	public static final String GET_ITEM_PRICE_MASHUP_ID="getItemPrice001";
	/**
	 * Session attribute name under which the fetched business-rule Properties are stored and
	 * looked up.
	 */
	private static final String SIC_BUSINESS_RULES = "SIC.BUSINESS_RULES";
	
	
	private static final Logger log = Logger.getLogger(ConfigXAPIServiceHelper.class);
	/**
	 * Shared by every builder and parser call on this object; it stays null when the constructor
	 * cannot create it.
	 */
	DocumentBuilder oDocBuilder = null;
		
	/**
	 * Creates the parser with default factory settings; a ParserConfigurationException is only
	 * printed, so construction itself never throws.
	 */
	public ConfigXAPIServiceHelper() {
		try{
			oDocBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Serializes the container, wraps it in an ExtractPicks request carrying locale and pricing
	 * attributes, and returns the whole owner document of the reply wrapped in a ServiceDocument
	 * rather than the reply element alone.
	 */
	public ServiceDocument extractPicksFromConfigurationBom(SCUIContext uiContext,ILineItemContainer container, String language, String country)
			throws InvalidModelLocaleException {
		// Any serialization or parse failure of the container surfaces here as
		// InvalidModelLocaleException.
		Element apiElement = createInputForExtractPicks(uiContext,container, language, country);
		if(log.isDebugEnabled())
			log.debug("Input to extractPicksFromConfigurationBOM : "+SCXmlUtils.getString(apiElement));		
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(EXTRACT_PICKS_FROM_CONFIGURATION_BOM_MASHUP_ID, apiElement, uiContext);
		if(log.isDebugEnabled())
			log.debug("Output to extractPicksFromConfigurationBOM : "+SCXmlUtils.getString(outElement));
		Document outDoc = outElement.getOwnerDocument();
		ServiceDocument sd = new ServiceDocument(outDoc);
		return sd;
	}
	/**
	 * Every failure kind (malformed XML, I/O, configured-item errors) is rethrown as
	 * InvalidModelLocaleException with the original exception as its cause; the cast is needed
	 * because initCause is declared to return Throwable.
	 */
	private Element createInputForExtractPicks(SCUIContext uiContext,ILineItemContainer container, String language, String country)
			throws InvalidModelLocaleException {
		Document inDoc = oDocBuilder.newDocument();		
		Document bom = null;
		IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		try {
			// The container is only available as an XML string, so it is turned into a DOM tree
			// before it can be placed inside the request.
			String bomXml = configuredItem.toXML(container, "UTF-8");
			bom = oDocBuilder.parse(new InputSource(new StringReader(bomXml)));
		} catch (SAXException e) {
			throw (InvalidModelLocaleException) new InvalidModelLocaleException(e.getMessage()).initCause(e);
		} catch (IOException e) {
			throw (InvalidModelLocaleException) new InvalidModelLocaleException(e.getMessage()).initCause(e);
		} catch (ConfiguredItemException e) {
			throw (InvalidModelLocaleException) new InvalidModelLocaleException(e.getMessage()).initCause(e);
		}
		
		Element apiElement = inDoc.createElement("ExtractPicks");
		// Pricing attributes are set first, then Country and Language, so a session value cannot
		// override the locale passed in.
		setPricingAttributes(uiContext,apiElement);
		apiElement.setAttribute("Country", country);
		apiElement.setAttribute("Language", language);		
		// The request element becomes the document root before the BOM is attached below it.
		inDoc.appendChild(apiElement);
		
		Element bomElement = bom.getDocumentElement();
		// A node owned by another document cannot be appended directly, so importNode with deep
		// set to true copies the BOM root and all its descendants into the request document.
		Node tempNode = inDoc.importNode(bomElement, true);
		apiElement.appendChild(tempNode);		
		
		return apiElement;
	}
	
	/**
	 * Copies each of four session attributes onto the element only when it is non-null, leaving
	 * the attribute absent otherwise. A missing currency or organization code logs a warning,
	 * while a missing customer or enterprise code logs only at debug level. Each value is cast to
	 * String, so a session value of another type would throw ClassCastException.
	 */
	private void setPricingAttributes(SCUIContext uiContext, Element apiElement){		
		if (uiContext.getSession().getAttribute("YIC_CURRENCY")!=null){
			apiElement.setAttribute("Currency", (String)uiContext.getSession().getAttribute("YIC_CURRENCY"));
	    }else{
	    	log.warn("Currency not found in Context.");
	    }
		if (uiContext.getSession().getAttribute("YIC_CUST_ID")!=null){
			apiElement.setAttribute("CustomerID", (String)uiContext.getSession().getAttribute("YIC_CUST_ID"));
	    }else if(log.isDebugEnabled()){
	    	log.debug("CustomerID not found in Context.");
	    }
		if (uiContext.getSession().getAttribute("YIC_ENT_CODE")!=null){
			apiElement.setAttribute("EnterpriseCode", (String)uiContext.getSession().getAttribute("YIC_ENT_CODE"));
	    }else if(log.isDebugEnabled()){
	    	log.debug("EnterpriseCode not found in Context.");
	    }
		if (uiContext.getSession().getAttribute("YIC_ORG_CODE")!=null){
			apiElement.setAttribute("OrganizationCode", (String)uiContext.getSession().getAttribute("YIC_ORG_CODE"));
	    }else{
	    	log.warn("OrganizationCode not found in Context.");
	    }
	}

	/**
	 * Sends a GenerateBom request built from the picks and model path and parses the reply into a
	 * new line-item container; the pricing attributes in the request come from the session through
	 * setPricingAttributes.
	 */
	public ILineItemContainer generateConfigurationBom(
			SCUIContext uiContext, ArrayList picks, String modelPath,
			String language, String country ,String currency,String customerId,String enterpriseCode,String organizationCode)
			throws InvalidModelLocaleException {
		Element apiElement = createInputForGenerateConfiguration(uiContext,picks, modelPath, language, country);
		if(log.isDebugEnabled())
			log.debug("Input to generateConfigurationBOM : "+SCXmlUtils.getString(apiElement));			
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(GENERATE_CONFIGURATION_BOM_MASHUP_ID, apiElement, uiContext);
		if(log.isDebugEnabled())
			log.debug("Output to generateConfigurationBOM : "+SCXmlUtils.getString(outElement));			
		outElement.getOwnerDocument();
		IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ILineItemContainer outContainer = null;
		try {
			// The reply element itself is parsed as the container, and a ConfiguredItemException
			// from parsing is rethrown as InvalidModelLocaleException.
			outContainer = configuredItem.parse(outElement);
		} catch (ConfiguredItemException e) {
			throw (InvalidModelLocaleException) new InvalidModelLocaleException(e.getMessage()).initCause(e);
		}
		return outContainer;
	}
	
	/**
	 * Adds a Picks child only when the list holds at least one entry, so a null or empty list
	 * yields a bare GenerateBom element. For example a pick with path A/B, quantity 2 and value x
	 * becomes Pick with Item A/B, Quantity 2 and Value x inside Picks, in list order.
	 */
	private Element createInputForGenerateConfiguration(SCUIContext uiContext,
			ArrayList picks, String modelPath, String language, String country) {
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("GenerateBom");
		setPricingAttributes(uiContext,apiElement);		
		apiElement.setAttribute("Country", country);
		apiElement.setAttribute("Language", language);	
		apiElement.setAttribute("Path", modelPath);
		inDoc.appendChild(apiElement);
		if(picks!=null && picks.size()>0){
			Element picksElement = inDoc.createElement("Picks");
			apiElement.appendChild(picksElement);
		    Iterator iter = picks.iterator();
		    while(iter.hasNext()){
		    	// Every entry must be a Pick; any other object throws ClassCastException here.
		    	Pick pick = (Pick) iter.next();
		    	Element pickElement = inDoc.createElement("Pick");
		    	pickElement.setAttribute("Item", pick.getPath());
		    	pickElement.setAttribute("Quantity", new Integer(pick.getQuantity()).toString());
		    	pickElement.setAttribute("Value", pick.getValue());
		    	picksElement.appendChild(pickElement);
		    }
		}		
		return apiElement;
	}

	/**
	 * A type of 0 selects the flat model mashup and any other value the nested one. Any Throwable
	 * thrown by the call, Errors included, becomes an InvalidModelPathException naming the model
	 * path, and a null reply returns null instead of a ServiceDocument.
	 */
	public ServiceDocument getModel(SCUIContext uiContext, ModelNodeFilter filter, String modelPath,
			int depth, int type, String language, String country)																			
			throws InvalidModelLocaleException, InvalidModelPathException {
		Element apiElement = createInputForGetModel(uiContext, filter, modelPath, depth, type, language, country);
		if(log.isDebugEnabled())
			log.debug("Input to getModel : "+SCXmlUtils.getString(apiElement));
		Element outElement = null;
		try{
			if (type==0) {
				outElement = (Element) SCUIMashupHelper.invokeMashup(GET_FLAT_CONFIGURATION_MODEL_MASHUP_ID, apiElement, uiContext);
			}else{
				outElement = (Element) SCUIMashupHelper.invokeMashup(GET_CONFIGURATION_MODEL_MASHUP_ID, apiElement, uiContext);
			}
		}catch(Throwable t){
			throw (InvalidModelPathException) new InvalidModelPathException(modelPath).initCause(t);
		}
		if(log.isDebugEnabled())
			log.debug("Output to getModel : "+SCXmlUtils.getString(outElement));
		// The null check comes after debug logging, so the log line is written even when there is
		// no reply.
		if(outElement==null)
			return null;
		Document outDoc = outElement.getOwnerDocument();
		ServiceDocument sd = new ServiceDocument(outDoc);
		return sd;
	}
	
	/**
	 * Sends no pricing attributes; the request holds Country, Language, Path, Depth and, when a
	 * filter is given, its Include and Exclude children, with all inclusions ahead of all
	 * exclusions.
	 */
	private Element createInputForGetModel(SCUIContext uiContext, ModelNodeFilter filter, String modelPath, int depth,
			int type, String language, String country) {
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("Model");
		apiElement.setAttribute("Country", country);
		apiElement.setAttribute("Language", language);	
		apiElement.setAttribute("Path", modelPath);
		// Depth is written as its decimal text, for example 3 becomes the attribute value 3.
		apiElement.setAttribute("Depth", new Integer(depth).toString());
		
		if(filter!=null){
			addFilters(inDoc, apiElement, filter.getInclusions(),true);
			addFilters(inDoc, apiElement, filter.getExclusions(),false);
		}
		inDoc.appendChild(apiElement);
		return apiElement;
	}

	/**
	 * A null list adds nothing. Each FilterSpec becomes an Include or Exclude child placed
	 * directly under the request, always carrying Class and carrying Name, Path and Type only when
	 * non-null; for example a spec with class Option, name Color and no path or type yields
	 * Include with Class Option and Name Color.
	 */
	private void addFilters(Document inDoc, Element apiElement,	ArrayList filters, boolean isInclude) {
		if(filters==null)
			return;
		Iterator iter = filters.iterator();
		while(iter.hasNext()){
			FilterSpec filterSpec = (FilterSpec) iter.next();
			Element filterElement = null;
			if(isInclude){
				filterElement = inDoc.createElement("Include");
			}else{
				filterElement = inDoc.createElement("Exclude");
			}
			filterElement.setAttribute("Class", filterSpec.getClassName());
			if(filterSpec.getName()!=null){
				filterElement.setAttribute("Name", filterSpec.getName());
			}
			if(filterSpec.getPath()!=null){
				filterElement.setAttribute("Path", filterSpec.getPath());
			}
			if(filterSpec.getType()!=null){
				filterElement.setAttribute("Type", filterSpec.getType());
			}
			apiElement.appendChild(filterElement);
		}
	}

	/**
	 * Sends a Models request for the given starting group and depth and wraps the reply's owner
	 * document, the same way extractPicksFromConfigurationBom does.
	 */
	public ServiceDocument getModels(SCUIContext uiContext, String startingGroup, int depth, 
			String language, String country)
			throws InvalidModelLocaleException, InvalidModelTypeException,
			InvalidModelPathException {
		Element apiElement = createInputForGetModels(uiContext, startingGroup, depth, language, country);
		if(log.isDebugEnabled())
			log.debug("Input to getModelGroupsAndModels : "+SCXmlUtils.getString(apiElement));						
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_MODEL_GROUPS_AND_MODELS_MASHUP_ID, apiElement, uiContext);
		if(log.isDebugEnabled())
			log.debug("Output to getModelGroupsAndModels : "+SCXmlUtils.getString(outElement));					
		Document outDoc = outElement.getOwnerDocument();
		ServiceDocument sd = new ServiceDocument(outDoc);
		return sd;
	}

	/**
	 * Carries no pricing attributes or filters, only locale, starting group and depth.
	 */
	private Element  createInputForGetModels(SCUIContext uiContext, String startingGroup, int depth, 
			String language, String country) {
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("Models");
		apiElement.setAttribute("Country", country);
		apiElement.setAttribute("Language", language);
		apiElement.setAttribute("Group", startingGroup);
		apiElement.setAttribute("Depth", new Integer(depth).toString());	
		inDoc.appendChild(apiElement);		
		return apiElement;
	}

	/**
	 * Builds a ManagePicks request from picks, filters and path, sends it through the
	 * process-picks mashup and wraps the reply's owner document; resolveItem is passed through as
	 * the ResolveItem attribute.
	 */
	public ServiceDocument managePicks(SCUIContext uiContext, ArrayList picks, ModelNodeFilter filter, String modelPath,
			int depth, String language, String country,String resolveItem, String currency,String customerId,String enterpriseCode,String organizationCode)
			throws InvalidModelLocaleException {
		Element apiElement = createInputForManagePicks(uiContext, picks, filter, modelPath, depth, language, country, resolveItem);
		if(log.isDebugEnabled())
			log.debug("Input to processConfigurationPicks : "+SCXmlUtils.getString(apiElement));							
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(PROCESS_CONFIGURATION_PICKS_MASHUP_ID, apiElement, uiContext);
		if(log.isDebugEnabled())
			log.debug("Output to processConfigurationPicks : "+SCXmlUtils.getString(outElement));					
		Document outDoc = outElement.getOwnerDocument();
		ServiceDocument sd = new ServiceDocument(outDoc);
		return sd;
	}

	/**
	 * The filter must be non-null here, since its inclusions and exclusions are read without a
	 * check, unlike in createInputForGetModel. Each pick's type must be non-null too, because it
	 * is compared with equals.
	 */
	private Element createInputForManagePicks(SCUIContext uiContext,ArrayList picks, ModelNodeFilter filter, 
			String path,int depth, String language, String country,String resolveItem) {
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("ManagePicks");
		setPricingAttributes(uiContext,apiElement);
		apiElement.setAttribute("Country", country);
		apiElement.setAttribute("Language", language);
		apiElement.setAttribute("Path", path);
		apiElement.setAttribute("Depth", new Integer(depth).toString());
		apiElement.setAttribute("ResolveItem", resolveItem);
		inDoc.appendChild(apiElement);			
		addFilters(inDoc, apiElement, filter.getInclusions(), true);
		addFilters(inDoc, apiElement, filter.getExclusions(), false);
		
		// A Picks element is added whenever the list is non-empty, even if every entry is an add
		// or remove, so it may end up with no children.
		if(picks!=null && picks.size()>0){
			Element picksElement = inDoc.createElement("Picks");
			apiElement.appendChild(picksElement);
			for(int i=0; i<picks.size(); i++){
				Pick pick = (Pick) picks.get(i);
				Element addorRemove = null;
				// Add and remove picks go directly under ManagePicks, after Picks, while picks of
				// any other type go inside Picks. For example add A, remove B, then C of another
				// type gives children Picks holding Pick C, then AddPick A, then RemovePick B.
				if(pick.getType().equals("add")){
					addorRemove = inDoc.createElement("AddPick");
					addorRemove.setAttribute("Item", pick.getPath());
			    	addorRemove.setAttribute("Quantity", new Integer(pick.getQuantity()).toString());
			    	addorRemove.setAttribute("Value", pick.getValue());
			    	apiElement.appendChild(addorRemove);
				}else if (pick.getType().equals("remove")){
					// A removal carries only the item path, with no quantity or value.
					addorRemove = inDoc.createElement("RemovePick");
					addorRemove.setAttribute("Item", pick.getPath());
					apiElement.appendChild(addorRemove);
				}else{
					Element pickElement = inDoc.createElement("Pick");					
			    	pickElement.setAttribute("Item", pick.getPath());
			    	pickElement.setAttribute("Quantity", new Integer(pick.getQuantity()).toString());
			    	pickElement.setAttribute("Value", pick.getValue());
			    	picksElement.appendChild(pickElement);
				}
			}
		}		
		return apiElement;
	}

	/**
	 * Delegates to the full overload with a null resolveItem, so what reaches the ResolveItem
	 * attribute is null.
	 */
	public ServiceDocument managePicks(SCUIContext uiContext, ArrayList picks, ModelNodeFilter filter, String modelPath,
			int depth, String language, String country,String currency,String customerId,String enterpriseCode,String organizationCode)
			throws InvalidModelLocaleException {		
		ServiceDocument sd = managePicks(uiContext,picks, filter, modelPath, depth, language, country, null,currency,customerId,enterpriseCode,organizationCode);		
		return sd;
	}


	/**
	 * The same configured-item object serializes the input container and parses the reply. The BOM
	 * root itself is sent as the request, with pricing attributes added to it. A reply that cannot
	 * be parsed yields null instead of an exception, because extractContainerFromElement only
	 * prints the error.
	 */
	public ILineItemContainer validateBom(SCUIContext uiContext,
			ILineItemContainer container,String currency,String customerId,String enterpriseCode,String organizationCode) throws ConfiguratorException {		
		
		IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		Element apiElement = createInputForValidateBOM(uiContext,container,configuredItem);
		if(log.isDebugEnabled())
			log.debug("Input to validateConfigurationBOM : "+SCXmlUtils.getString(apiElement));				
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(VALIDATE_CONFIGURATION_MASHUP_ID, apiElement, uiContext);
		if(log.isDebugEnabled())
			log.debug("Output to validateConfigurationBOM : "+SCXmlUtils.getString(outElement));					
		
		ILineItemContainer outContainer = extractContainerFromElement(configuredItem, outElement);
		
		return outContainer;
	}
	
	/**
	 * Returns null when parsing fails; the ConfiguredItemException is printed to standard error
	 * and not rethrown.
	 */
	private ILineItemContainer extractContainerFromElement(IConfiguredItem configuredItem, Element outElement){		
		outElement.getOwnerDocument();
		ILineItemContainer outContainer = null;
		try {
			outContainer = configuredItem.parse(outElement);
		} catch (ConfiguredItemException e) {
			e.printStackTrace();
		}
		
		return outContainer;
	}

	/**
	 * Failures while serializing or parsing are wrapped in ConfiguratorException. The returned
	 * element is the root of the freshly parsed document, not a copy imported into another one.
	 */
	private Element createInputForValidateBOM(SCUIContext uiContext, ILineItemContainer container, IConfiguredItem configuredItem) throws ConfiguratorException {		
		Document bom = null;		
		try {
			String bomXml = configuredItem.toXML(container, "UTF-8");
			bom = oDocBuilder.parse(new InputSource(new StringReader(bomXml)));
		} catch (SAXException e) {
			throw new ConfiguratorException(e);
		} catch (IOException e) {
			throw new ConfiguratorException(e);
		}catch (ConfiguredItemException e) {
			throw new ConfiguratorException(e);
		}
		
		Element bomElement = bom.getDocumentElement();				
		setPricingAttributes(uiContext,bomElement);
		return bomElement;
	}

	/**
	 * Sends a Configuration request for the key and parses the first ConfiguratorBOM element found
	 * anywhere below the reply into a container. Any further ConfiguratorBOM elements are ignored,
	 * and when there is none, item(0) gives null and that null is what goes to the parser.
	 */
	public ILineItemContainer getConfigurationDetail(
			SCUIContext context, String configurationKey) {
		Element apiElement = createInputForConfigurationDetail(context,configurationKey);
		if(log.isDebugEnabled())
			log.debug("Input to getConfigurationDetail : "+SCXmlUtils.getString(apiElement));				
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_CONFIGURATION_DETAIL_MASHUP_ID, apiElement, context);
		if(log.isDebugEnabled())
			log.debug("Output to getConfigurationDetail : "+SCXmlUtils.getString(outElement));					
		NodeList list = outElement.getElementsByTagName("ConfiguratorBOM");
		Element bomElement = (Element) list.item(0);
		IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ILineItemContainer outContainer = extractContainerFromElement(configuredItem, bomElement);
		return outContainer;
	}


	/**
	 * This request names its attribute ConfigId, while the purge request uses configId, so the two
	 * builders are not interchangeable.
	 */
	private Element createInputForConfigurationDetail(
			SCUIContext context, String configurationKey) {		
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("Configuration");
		apiElement.setAttribute("ConfigId", configurationKey);				
		inDoc.appendChild(apiElement);		
		return apiElement;
	}

	/**
	 * Each Configuration element below the reply becomes one ConfigurationDetail, in document
	 * order, built from its ConfigId, SKU, Type and both date attributes. Missing attributes are
	 * read as empty strings, which DOM getAttribute returns for absent attributes.
	 */
	public ArrayList<IConfigurationDetail> getConfigurationList(
			SCUIContext context, int limit, String type,
			Timestamp minCreateDate, Timestamp maxCreateDate,
			Timestamp minUpdateDate, Timestamp maxUpdateDate) {
		Element apiElement = createInputForConfigurationList(context,limit, type,	minCreateDate, maxCreateDate,
				minUpdateDate, maxUpdateDate);
		if(log.isDebugEnabled())
			log.debug("Input to getConfigurationList : "+SCXmlUtils.getString(apiElement));			
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_CONFIGURATION_LIST_MASHUP_ID, apiElement, context);
		if(log.isDebugEnabled())
			log.debug("Output to getConfigurationList : "+SCXmlUtils.getString(outElement));	
		ArrayList<IConfigurationDetail> retList = new ArrayList<IConfigurationDetail>();
		
		// getElementsByTagName searches descendants only, so the reply root itself is never
		// counted even if it were named Configuration.
		NodeList cDetailList = outElement.getElementsByTagName("Configuration");
		for (int i =0;i < cDetailList.getLength(); i++){
			Node configuration = cDetailList.item(i);
			if (configuration instanceof Element){
				Element configElement = (Element)configuration;
				String configId = configElement.getAttribute("ConfigId");
				String createDate = configElement.getAttribute("CreateDate");
				Timestamp createts = YTimestamp.newTimestamp(createDate);
				String sku =configElement.getAttribute("SKU");
				String typeReturned = configElement.getAttribute("Type");
				String updateDate = configElement.getAttribute("UpdateDate");
				Timestamp updatets = YTimestamp.newTimestamp(updateDate);
				IConfigurationDetail cd = new ConfigurationDetail(configId,sku,typeReturned,createts,updatets);
				retList.add(cd);
			}
			
		}
		return retList;
	}

	/**
	 * The root element is named getConfigurationDetail even though it feeds the list mashup. limit
	 * is written only when above zero, so 0 or a negative value sends no limit, while 10 sends
	 * limit 10. type and each date bound are written only when non-null, and dates use
	 * Timestamp.toString, which gives the JDBC timestamp escape format.
	 */
	private Element createInputForConfigurationList(
			SCUIContext context, int limit, String type,
			Timestamp minCreateDate, Timestamp maxCreateDate,
			Timestamp minUpdateDate, Timestamp maxUpdateDate) {
			
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("getConfigurationDetail");	
		if (limit > 0){
			apiElement.setAttribute("limit",new Integer(limit).toString());
		}
		if (null != type){
			apiElement.setAttribute("type",type);
		}
		if (null != maxCreateDate){
			apiElement.setAttribute("maxCreateDate",maxCreateDate.toString());
		}
		if (null != maxUpdateDate){
			apiElement.setAttribute("maxUpdateDate",maxUpdateDate.toString());
		}
		if (null != minCreateDate){
			apiElement.setAttribute("minCreateDate",minCreateDate.toString());
		}
		if (null != minUpdateDate){
			apiElement.setAttribute("minUpdateDate",minUpdateDate.toString());
		}
		inDoc.appendChild(apiElement);
		return apiElement;
	}

	/**
	 * Any exception while building the input is printed and the method returns null without
	 * calling the mashup. Otherwise the id is read from the configId attribute of the reply root,
	 * which is an empty string when that attribute is absent.
	 */
	public String persistConfiguration(SCUIContext context, String configurationKey,
			ILineItemContainer configuration, String type){

		Element apiElement = null;
		try {
			apiElement = createInputForPersistConfiguration(context,configuration, configurationKey, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(apiElement==null)
			return null;
		if(log.isDebugEnabled())
			log.debug("Input to getConfigurationDetail : "+SCXmlUtils.getString(apiElement));			
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(MANAGE_CONFIGURATION_BOM_MASHUP_ID, apiElement, context);
		if(log.isDebugEnabled())
			log.debug("Output to getConfigurationDetail : "+SCXmlUtils.getString(outElement));	
		String configId = outElement.getAttribute("configId");
		return configId;
	}

	/**
	 * Serialization and parse exceptions propagate to persistConfiguration. With a null key the
	 * configId attribute is set to -1, and any other key is sent as given.
	 */
	private Element  createInputForPersistConfiguration(
			SCUIContext context, ILineItemContainer container, String key, String type) throws Exception {
		Document inDoc = oDocBuilder.newDocument();		
		Document bom = null;
		IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		String bomXml = configuredItem.toXML(container, "UTF-8");
		bom = oDocBuilder.parse(new InputSource(new StringReader(bomXml)));
		
		Element apiElement = inDoc.createElement("manageConfiguration");	
		if(key!=null)
			apiElement.setAttribute("configId", key);
		else
			apiElement.setAttribute("configId", "-1");
		apiElement.setAttribute("type", type);
		inDoc.appendChild(apiElement);
		if(bom!=null){
			Element bomElement = bom.getDocumentElement();			
			// The BOM is copied into the request document, for the same reason as in
			// createInputForExtractPicks.
			Node tempNode = inDoc.importNode(bomElement, true);
			apiElement.appendChild(tempNode);	
			return apiElement;
		}
		return null;
	}

	/**
	 * The reply is only logged; nothing is returned, and nothing from the reply is checked.
	 */
	public void removeConfiguration(SCUIContext context, String configurationKey) {
		Element apiElement = createInputForPurgeConfiguration(context,configurationKey);
		if(log.isDebugEnabled())
			log.debug("Input to purgeConfiguration : "+SCXmlUtils.getString(apiElement));				
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(REMOVE_CONFIGURATION_BOM_MASHUP_ID, apiElement, context);
		if(log.isDebugEnabled())
			log.debug("Output to purgeConfiguration : "+SCXmlUtils.getString(outElement));	
	}

	private Element createInputForPurgeConfiguration(SCUIContext context, String configurationKey) {		
		Document inDoc = oDocBuilder.newDocument();	
		Element apiElement = inDoc.createElement("Configuration");
		apiElement.setAttribute("configId", configurationKey);			
		inDoc.appendChild(apiElement);
		return apiElement;
	}

	/**
	 * Returns the session copy when one exists. Otherwise it queries the rule list, stores the
	 * resulting Properties in the session and returns them. When the context or its session is
	 * null nothing is stored, so every call queries again.
	 */
	public Properties getBusinessRules(SCUIContext context) {
		Properties p = getCachedBusinessRules(context);
		if(p!=null)
			return p;
		Element apiElement = createInputForBusinessRules(context);
		if(log.isDebugEnabled())
			log.debug("Input to getRuleList : "+SCXmlUtils.getString(apiElement));		
		Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_RULE_LIST_MASHUP_ID, apiElement, context);
		if(log.isDebugEnabled())
			log.debug("Output to getRuleList : "+SCXmlUtils.getString(outElement));		
		p = extractOutputForRuleList(outElement);
		cacheBusinessRules(p,context);
		return p;
	}

	/**
	 * Reads every Rules element below the reply root into a property named by RuleSetFieldName
	 * with value RuleSetValue. When two rules share a field name, the later one in document order
	 * wins, and missing attributes become empty strings.
	 */
	private Properties extractOutputForRuleList(Element outElement) {
		Properties prop = new Properties();
		NodeList ruleList = outElement.getElementsByTagName("Rules");
		if(ruleList!=null){
			for(int i=0; i<ruleList.getLength(); i++){
				Element rulesElement = (Element) ruleList.item(i);
				String fieldName = rulesElement.getAttribute("RuleSetFieldName");
				String fieldValue = rulesElement.getAttribute("RuleSetValue");
				prop.setProperty(fieldName, fieldValue);
			}
		}
		return prop;
	}

	/**
	 * Asks for rules of organization DEFAULT whose RuleSetFieldName equals any of three names. The
	 * three Exp children under one Or inside ComplexQuery make the service match any of them
	 * rather than require all.
	 */
	private Element createInputForBusinessRules(SCUIContext context) {
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("Rules");
		apiElement.setAttribute("OrganizationCode", "DEFAULT");
		
		Element complexQueryElement = inDoc.createElement("ComplexQuery");
		apiElement.appendChild(complexQueryElement);
		
		Element orElement = inDoc.createElement("Or");
		complexQueryElement.appendChild(orElement);
		
		Element expElement = inDoc.createElement("Exp");
		expElement.setAttribute("Name", "RuleSetFieldName");
		expElement.setAttribute("Value", "YIC_PROPERTY_FILES");
		orElement.appendChild(expElement);

		expElement = inDoc.createElement("Exp");
		expElement.setAttribute("Name", "RuleSetFieldName");
		expElement.setAttribute("Value", "MODEL_REPOSITORY");
		orElement.appendChild(expElement);

		expElement = inDoc.createElement("Exp");
		expElement.setAttribute("Name", "RuleSetFieldName");
		expElement.setAttribute("Value", "RULE_LOCATION");
		orElement.appendChild(expElement);
		
		inDoc.appendChild(apiElement);
		return apiElement;
	}
	
	/**
	 * Returns null when the context, its session or the cached attribute is absent; a non-null
	 * result ends getBusinessRules before any mashup call.
	 */
	private Properties getCachedBusinessRules(SCUIContext uiContext) {
		Properties props = null;
		if (uiContext != null && uiContext.getSession() != null)
			props = (Properties) uiContext.getSession().getAttribute(SIC_BUSINESS_RULES);
		return props;
	}

	/**
	 * Stores the properties only when both the context and its session exist, matching the lookup
	 * rule in getCachedBusinessRules.
	 */
	private void cacheBusinessRules(Properties props, SCUIContext uiContext) {
		if (uiContext != null && uiContext.getSession() != null)
			uiContext.getSession().setAttribute(SIC_BUSINESS_RULES, props);
	}
	/**
	 * Returns a pricing summary for the passed in ArrayList of IAssociatedProductStruct
	 */
	public IPricingSummary getItemPrices(SCUIContext context, ArrayList<IAssociatedProductStruct> associatedItems) {
		// A null or empty list returns null rather than an empty summary, and no request is sent.
		IPricingSummary ps = null;
		if(associatedItems!=null && associatedItems.size()>0){
			Element apiElement = createInputForItemPrices(context, associatedItems);
			if(log.isDebugEnabled())
				log.debug("Input to getItemPrice : "+SCXmlUtils.getString(apiElement));
			Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_ITEM_PRICE_MASHUP_ID, apiElement, context);
			if(log.isDebugEnabled())
				log.debug("Output to getItemPrice : "+SCXmlUtils.getString(outElement));
			ps = extractOutputForItemPrices(outElement);
		}
		return ps;
	}
	
	/**
	 * Returns a pricing summary for the passed in ArrayList of IAssociatedProductStruct,
	 * falling back to the model price for items the pricing call returned no price for.
	 */
	public IPricingSummary getItemPricesForSKU(SCUIContext context, ArrayList<IAssociatedProductStruct> associatedItems) {
		// As in getItemPrices, a null or empty list returns null and sends nothing.
		IPricingSummary ret = null;
		if(associatedItems!=null && associatedItems.size()>0){
			Element apiElement = createInputForItemPricesForSKU(context, associatedItems);
			if(log.isDebugEnabled())
				log.debug("Input to getItemPrice : "+SCXmlUtils.getString(apiElement));
			Element outElement = (Element) SCUIMashupHelper.invokeMashup(GET_ITEM_PRICE_MASHUP_ID, apiElement, context);
			if(log.isDebugEnabled())
				log.debug("Output to getItemPrice : "+SCXmlUtils.getString(outElement));
			ret = extractOutputForItemPricesForSKU(outElement, associatedItems);
		}
		return ret;
	}
	
	/**
	 * Matches createInputForItemPrices except that each line also carries LineID from the item's
	 * id, so reply lines can be matched back to requested items. For example id 3, product P1,
	 * quantity 2 and unit EA become LineItem with LineID 3, ItemID P1, Quantity 2 and
	 * UnitOfMeasure EA.
	 */
	private Element createInputForItemPricesForSKU(SCUIContext context,	ArrayList<IAssociatedProductStruct> associatedItems) {
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("ItemPrice");
		setPricingAttributes(context,apiElement);		
		Element lineItemsElement = inDoc.createElement("LineItems");
		apiElement.appendChild(lineItemsElement);
		Iterator<IAssociatedProductStruct> iter = associatedItems.iterator();
		while(iter.hasNext()){
			IAssociatedProductStruct aps = iter.next();

			Element lineItemElement = inDoc.createElement("LineItem");
			lineItemElement.setAttribute("LineID", new Integer(aps.getId()).toString());
			lineItemElement.setAttribute("ItemID", aps.getProductId());
			lineItemElement.setAttribute("Quantity", new Integer(aps.getQuantity()).toString());
			lineItemElement.setAttribute("UnitOfMeasure", aps.getProductUOM());
			lineItemsElement.appendChild(lineItemElement);
		}
		inDoc.appendChild(apiElement);		
		return apiElement;
	}
	
	/**
	 * Sums unit price times quantity into startingPrice and line prices into subTotal for every
	 * reply line, and records the key ItemID:LineID for each line whose UnitPrice is not empty.
	 * Each requested item whose productId:id key was not recorded then adds model price times
	 * quantity to both totals. For example reply line P1 with LineID 1, UnitPrice 10, Quantity 2,
	 * LinePrice 18, plus requested P2 with id 2, model price 5 and quantity 3 that got no reply
	 * line, gives starting 35, subtotal 33 and discount 2.
	 */
	private IPricingSummary extractOutputForItemPricesForSKU(Element outElement, ArrayList<IAssociatedProductStruct> associatedItems) {
		Double startingPrice = new Double (0.0);
		Double instantDiscount = new Double (0.0);
		Double subTotal = new Double (0.0);
		// Only the keys matter; the stored values are null, and containsKey still finds them.
		HashMap<String, Double> ret = new HashMap<String, Double>();
		NodeList lineItemList = outElement.getElementsByTagName("LineItem");
		if (lineItemList!=null){
			for(int i=0; i<lineItemList.getLength(); i++){ 
				Element lineItemElement = (Element) lineItemList.item(i);

				String ID = lineItemElement.getAttribute("LineID");
				String SKU = lineItemElement.getAttribute("ItemID");
				String unitPriceStr = lineItemElement.getAttribute("UnitPrice");
				String quantityStr = lineItemElement.getAttribute("Quantity");
				String linePriceStr = lineItemElement.getAttribute("LinePrice");
				
				Double quantity = YFCCommon.doublefromString(quantityStr);
				Double unitPrice = YFCCommon.doublefromString(unitPriceStr);
				Double linePrice = YFCCommon.doublefromString(linePriceStr);
				
				startingPrice += unitPrice * quantity;
				subTotal += linePrice; 
				
				if (!YFCCommon.isVoid(unitPriceStr)){
					// The key must use the same form as the lookup below, product id and line id
					// joined by a colon, for example P1:1.
					ret.put(SKU+":"+ID, null);
					if(log.isDebugEnabled())
						log.info("Added price= "+unitPrice+"for SKU="+SKU);
				}else{
					if(log.isDebugEnabled())
						log.info("Could not add price for SKU="+SKU);
				}	
			}
		}	
		//Including model prices in pricing summary.
		Iterator<IAssociatedProductStruct> iter = associatedItems.iterator();
		while (iter.hasNext()){
			IAssociatedProductStruct aps = iter.next();
			String idString = new Integer(aps.getId()).toString();
			// A match needs both the reply ItemID and LineID to equal the requested product id and
			// id; a reply line whose UnitPrice is empty leaves its item unrecorded, so that item
			// falls back to the model price.
			if (!ret.containsKey(aps.getProductId()+":"+idString)){ //Indicates no price returned by the pricing call.
				// Model-priced lines add the same amount to both totals, so they never change the
				// instant discount.
				Double linePrice = new Double (aps.getModelPrice() * aps.getQuantity());
				startingPrice += linePrice;
				subTotal += linePrice; //Since there is no discount...
				if(log.isDebugEnabled())
					log.info("Added price in model for SKU="+aps.getProductId()+" price="+aps.getModelPrice());
			}
		}
		// The discount is whatever the line prices fall below list price; with starting 35 and
		// subtotal 33 it is 2.
		instantDiscount = startingPrice - subTotal;
		IPricingSummary ps = new PricingSummary(startingPrice, instantDiscount, subTotal);
		return ps;
	}
	
	/**
	 * Same totals as the per-SKU variant but with no model-price fallback, so a requested item
	 * without a reply line contributes nothing. For example UnitPrice 10, Quantity 2 and LinePrice
	 * 18 give starting 20, subtotal 18 and discount 2.
	 */
	private IPricingSummary extractOutputForItemPrices(Element outElement) {
		Double startingPrice = new Double (0.0);
		Double instantDiscount = new Double (0.0);
		Double subTotal = new Double (0.0);
		NodeList lineItemList = outElement.getElementsByTagName("LineItem");
		if (lineItemList!=null){
			for(int i=0; i<lineItemList.getLength(); i++){ 
				Element lineItemElement = (Element) lineItemList.item(i);				
				String linePriceStr = lineItemElement.getAttribute("LinePrice");
				String unitPriceStr = lineItemElement.getAttribute("UnitPrice");
				String quantityStr = lineItemElement.getAttribute("Quantity");
								
				Double linePrice = YFCCommon.doublefromString(linePriceStr);
				Double unitPrice = YFCCommon.doublefromString(unitPriceStr); 
				Double quantity = YFCCommon.doublefromString(quantityStr); 
				
				startingPrice += unitPrice * quantity; 
				subTotal += linePrice; 				
			}
		}
		instantDiscount = startingPrice - subTotal;
		IPricingSummary ps = new PricingSummary(startingPrice, instantDiscount, subTotal);
		return ps;
	}
	
	/**
	 * Each requested item becomes a LineItem with ItemID, Quantity and UnitOfMeasure but no
	 * LineID, since this variant never matches reply lines back to requested items.
	 */
	private Element createInputForItemPrices(SCUIContext context,ArrayList<IAssociatedProductStruct> associatedItems) {
		Document inDoc = oDocBuilder.newDocument();		
		Element apiElement = inDoc.createElement("ItemPrice");
		setPricingAttributes(context,apiElement);
		
		Element lineItemsElement = inDoc.createElement("LineItems");
		apiElement.appendChild(lineItemsElement);
		Iterator<IAssociatedProductStruct> iter = associatedItems.iterator();
		while(iter.hasNext()){
			IAssociatedProductStruct aps = iter.next();

			Element lineItemElement = inDoc.createElement("LineItem");
			lineItemElement.setAttribute("ItemID", aps.getProductId());
			lineItemElement.setAttribute("Quantity", new Integer(aps.getQuantity()).toString());
			lineItemElement.setAttribute("UnitOfMeasure", aps.getProductUOM());
			lineItemsElement.appendChild(lineItemElement);
		}
		inDoc.appendChild(apiElement);
		return apiElement;
	}

}
