/*
 * Runs a rules-based product configurator as a web action, one request at a time. Each public
 * action first calls initializeConfiguration. That method reads request parameters, loads a model
 * either by name or from an XML punch-in, and applies prices and picks. It then handles
 * conflict-resolution picks, fires rules, computes the price and publishes everything as request
 * attributes. The fields modelBean, state, modelName and configCacheId are shared:
 * initializeConfiguration fills them, and the action methods read them afterwards, so they only
 * make sense after it returns. Actions answer with the result names "success" or "compileError",
 * and a missing model always maps to "compileError".
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IModelCache;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.configurator.ModelCacheFactory;
import com.selnolia.api.apps.configurator.RequestMapper;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.RuleEngineProperty;
import com.selnolia.api.appservices.rulesEngine.RuleEngineStateEntry;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.apps.configurator.ModelCache;
import com.selnolia.apps.configurator.main.BuildControlList;
import com.selnolia.apps.configurator.main.BuildModel;
import com.selnolia.apps.configurator.main.BuildTabControls;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.Configurator;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.selnolia.appservices.rulesEngine.ListType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class ConfiguratorController extends BaseConfigAction
{

    private static final Logger log = Logger.getLogger(ConfiguratorController.class);

    
  /**
   * Raised by getModelBean in three cases: no model name, a ConfiguratorException from the lookup
   * (kept as the cause), or a null model. Because it is a non-static inner class, each instance is
   * tied to the controller that created it.
   */
  public class ConfigModelNotFoundException extends ICCException {
		
		public ConfigModelNotFoundException(String message, Exception e) {
			super(message, e);
		}
	}
  

	/**
	 * Values of the "usage" request parameter, which is parsed with Integer.parseInt and compared
	 * against these. A missing parameter means CONFIG_USAGE. An XML punch-in also forces
	 * CONFIG_USAGE.
	 */
	public static int CONFIG_USAGE          = 0;   
	public static int SUMMARY_USAGE         = 1;   
	public static int ADD_TO_CART_USAGE     = 2;
	public static int SAVE_USAGE            = 3;
	public static int SUBCONFIG_USAGE       = 4;
	public static int RETURN_USAGE          = 5;
	public static int RETURN_TRANSIENT      = 6;
	public static int DEBUG_USAGE           = 7;
	public static int CONFLICT_RESOLUTION   = 8;
	public static int PERFORM_RESOLUTION    = 9;
	public static int SET_DEFAULT_USAGE     = 10;
	public static int SAVE_DEFAULT_USAGE    = 11;
	public static int PERFORM_UPGRADE       = 12;
	public static int REVIEWANDBUY_USAGE    = 13;

	/**
	 * Names shared with request parameters and attributes; for example MODEL_READ_ONLY equals the
	 * "ModelReadOnly" parameter and attribute handled in initializeConfiguration.
	 */
	public final static String DEFAULT_DATE                 = "defaultDate";
	public final static String DEFAULT_PARTNER              = "defaultPartner";
	public final static String CONFIG_PARTNER_KEY           = "configTestPartnerKey";
  public final static String MODEL_READ_ONLY              = "ModelReadOnly";
  public final static String AUX_GROUP_CODES_TO_SUPPRESS  = "auxGroupCodesToSuppress";
  public final static String PROD_OUT_PARAM_CURRENT_PROD  = "product";

  protected final static String TABBED_TEMPLATE = "Configurator_Tabbed.jsp";
  
  
  /**
   * Logs every request parameter at debug level, one line each. A single value prints as
   * name=value, e.g. "Model=PC1", and several values print in brackets, e.g. "sku=[A,B]". The
   * buffers are built whether or not debug logging is enabled.
   */
  protected void printRequest () {
    int i = 0;
    log.debug(" BEGIN-Parameter dump");
    @SuppressWarnings("unchecked")
    Enumeration<String> anEnum = m_request.getParameterNames();

    while (anEnum.hasMoreElements()) {
      StringBuffer buf = new StringBuffer();
      String nextElem = anEnum.nextElement();
      String[] values = m_request.getParameterValues(nextElem);
      // Names come from getParameterNames, so getParameterValues returns at least one value for
      // each of them under the servlet contract.
      int valCount = values.length;
      buf.append(nextElem).append("=");
      if (valCount > 1)
        buf.append("[");
      for (int j = 0; j < valCount; j++) {
        if (j > 0)
          buf.append(",");
        buf.append(values[j]);
      }
      if (valCount > 1)
        buf.append("]");
      log.debug("     " + buf.toString());
    }
    log.debug(" END-Parameter dump");
  }

  /**
   * Request attribute that holds the list of parameter names collected by saveParameter.
   */
  protected final static String REMEMBER_PARAM_ATTRIB_NAME = "rememberParams";

  /**
   * Adds the name, not the value, to the list kept in the request attribute. A name saved twice
   * appears twice, because nothing checks for duplicates.
   */
  protected void saveParameter (String name) {
    String parm = m_request.getParameter(name);
    if (parm == null || parm.length() <= 0)
      return;
    // remember the names of non-empty parameters for the next request
    ArrayList saveList = (ArrayList)m_request.getAttribute(REMEMBER_PARAM_ATTRIB_NAME);
    // The list is created on first use and stored again on every call. The add therefore works the
    // same whether or not a list already existed.
    if (saveList == null) {
      saveList = new ArrayList ();
    } 
    saveList.add (name);
    m_request.setAttribute (REMEMBER_PARAM_ATTRIB_NAME, saveList);
  }

  // this utility method encapusulates a spot where 
  // a MODEL can be instantiated.
  protected IModelBean getModelBean (IConfigurator configurator, String aModelName) throws ConfigModelNotFoundException {
    // Looks up the model by name through the configurator. All three failure paths become
    // ConfigModelNotFoundException, which initializeConfiguration rethrows so that actions return
    // "compileError".
    IModelBean mBean = null;
    if (aModelName == null) {
      throw new ConfigModelNotFoundException ("Required parameter 'Model' not found", null );
    }
    try { 
      mBean = configurator.getModel (aModelName);
    } catch (ConfiguratorException  e) {
      log.warn(" Controller - Failed in getting model" + aModelName );
      throw new ConfigModelNotFoundException ("couldn't find model" + aModelName, e);
    }
    if (mBean == null) {
      throw new ConfigModelNotFoundException ("Invalid model: "+aModelName, null);
    }
    return (mBean);
  }

  /**
   * Rebuilds a state from parameters named "proppool.<type>:<path>.<name>". For example,
   * "proppool.integer:_model.Qty=3" becomes property Qty with Integer 3, added under path
   * "_model". Only the first value of each parameter is used. The depth argument is not read here;
   * the caller applies it as a prefix when it merges the result.
   */
  protected IState buildParentState (int depth) throws ICCException {
    Enumeration<String> parms = m_request.getParameterNames();
    IState ret = (IState)OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IState");
    // extract out the prop pool property arguments
    while (parms != null && parms.hasMoreElements()) {
        String parmName = parms.nextElement();
        String[] values = m_request.getParameterValues(parmName);
        // The colon must come after at least one character, and the name must start with
        // "proppool.". Anything else is not a pool parameter and is ignored.
        int idx = parmName.indexOf(':');
        if (idx > 0 && parmName.startsWith("proppool.")) {
            String fullPropName = parmName.substring(idx+1);
            // The part after the colon needs at least one dot, otherwise substring(0, -1) throws.
            // The last dot splits the path from the property name, so "a.b.Qty" gives path "a.b"
            // and name "Qty".
            int lastDot = fullPropName.lastIndexOf('.');
            String path = fullPropName.substring(0, lastDot);
            String propName = fullPropName.substring(lastDot+1);
            // do some filtering for internal property pool stuff
            IProperty prop = null;
            // Internal properties named "CONFIG: …" or "UI: …" are not carried over from the
            // parent.
            if (propName.startsWith("CONFIG: ") || propName.startsWith("UI: "))
                continue;

            // Each type prefix has its own value class and a fixed type code. A value that does
            // not parse, such as "proppool.integer:x.y=abc", throws NumberFormatException, which
            // initializeConfiguration wraps in a ConfiguratorException. An unknown prefix leaves
            // prop null and is skipped.
            if (parmName.startsWith("proppool.integer:") && values.length > 0)
                prop = new ConfigProperty(propName, new Integer(values[0]), 3);
            else if (parmName.startsWith("proppool.numeric:") && values.length > 0)
                prop = new ConfigProperty(propName, new Double(values[0]), 1);
            else if (parmName.startsWith("proppool.string:") && values.length > 0)
                prop = new ConfigProperty(propName, values[0], 0);
            else if (parmName.startsWith("proppool.list:") && values.length > 0)
                prop = new ConfigProperty(propName, new ListType(propName, values[0]), 2);
            else if (parmName.startsWith("proppool.date:") && values.length > 0) 
                prop = new ConfigProperty(propName, new Long(values[0]), 6);
            if (prop != null)
                ret.add(path, prop, 1);
        }
    }
      
      
    return ret;
  }
  
  /**
   * Copies each entry's path, name, value and type into new rule-engine objects in the same order.
   * Every element must be an IPresStateEntry or the cast throws, and an empty input gives an empty
   * list.
   */
  protected ArrayList buildPropertiesList(ArrayList props) {
    // transform property list for JSP to be of type rule engine properties
    ArrayList ret = new ArrayList();
    for (int i = 0; i < props.size(); i++) {
      IPresStateEntry ipse = (IPresStateEntry)props.get(i);
      IProperty prop = ipse.getProperty();
      RuleEngineProperty rep = new RuleEngineProperty(prop.getName(), prop.getValue(), prop.getType());
      RuleEngineStateEntry res = new RuleEngineStateEntry(ipse.getPath(), rep);
      ret.add(res);
    }
    return ret;
  }

  /**
   * Runs only when one of the three commented cases holds. Because && binds tighter than ||, each
   * case is a full conjunction. Short-circuiting means itemId keeps the value from whichever case
   * matched first. Case 3 accepts an empty "resolveitem", and Integer.parseInt then throws
   * NumberFormatException, which is rethrown unchanged.
   */
  protected void handleResolve(int usage, IModelBean mBean, Map picks, IState mState, String mName) throws Exception {
    try {
      String itemId = null;
      
      // case 1: conflict resolution page
      if (usage == CONFLICT_RESOLUTION && (itemId = m_request.getParameter("resolveitem")) != null && itemId.length() > 0 || 
          // case 2: when the user deselects the radio button that is the resolution choice
          usage == CONFIG_USAGE && (itemId = m_request.getParameter("undoitem")) != null && itemId.length() > 0 ||
          // case 3; user clicks the done button after chosing resolution
          usage == PERFORM_RESOLUTION && (itemId = m_request.getParameter("resolveitem")) != null) {
      
        IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);       
        // The BOM walk uses the modelName field rather than the mName argument, together with the
        // state from applyPicks.
        IBuildBomMessage buildBom = (IBuildBomMessage )OMWrapper.getObject(IBuildBomMessage.class, mBean, modelName, mState);
        IItemBean item = mBean.getObject(Integer.parseInt(itemId));
        IOptionClassBean parent =(IOptionClassBean)mBean.getParentObject(item.getId());
        ArrayList children = parent.getChildren();
        ILineItemContainer lineItemContainer = null;
        String undoId = null;
        int qty = -2;
        
        // call build bom to figure out which items are configured at this time
        buildBom.doWalk();
        lineItemContainer = buildBom.getLineItems();
        lineItemContainer.compress();
        
        // build the xml represenation and save to request
        m_request.setAttribute("ConfigXML", parser.toXML(lineItemContainer, "UTF-8"));
        
        // add property so that engine rules don't fire
        mState.add("_model", new ConfigProperty("resolveConstraints", "yes", 0), 1);

        // push back up item name for display
        mState.add("_model", new ConfigProperty("resolveItemName", item.getFullName(), 0), 1);
        
        // Scans the siblings of the resolved item under its parent. In a single-select parent,
        // every other picked sibling is removed from picks and the last one removed becomes
        // undoId. The resolved item's own pick supplies qty. Example: siblings 11 (picked, qty 1)
        // and 12 (target, unpicked) leave picks {12: -2}, with undoId "11".
        for (int i = 0; i < children.size(); i++) {
          IItemBean child = (IItemBean)children.get(i);
          String childId = Integer.toString(child.getId());
          Integer q = (Integer)picks.get(childId);
          if (child.getId() != item.getId() && q != null) {
            if (parent.getIsSingleSelect()) {
              picks.remove(childId);
              undoId = childId;
            }
          } else if (q != null) {
            qty = q.intValue();
          }
        }
        
        // Keys are string ids, matching the Integer.toString keys read above. If the item had no
        // pick, qty stays at its initial -2.
        picks.put(itemId, new Integer(qty));
        m_request.setAttribute("undoId", undoId); // removed checkbox of this item
        m_request.setAttribute("removeId", itemId); // set checkbox on this item
      }      
      
    } catch (Exception stateEx) {
      // A ClassCastException, for example when the parent is not an IOptionClassBean, is reported
      // as a model that cannot be configured. All other exceptions pass through unchanged.
      if (stateEx instanceof ClassCastException)
        throw new ConfiguratorException(" Model [ " + mName + "] is not meant for Configurations ");
      else
        throw stateEx;
    }
  }
    
  
  /**
   * Gives each registered control handler the model, a new RequestMapper over the parameter map
   * and the shared picks map. On the name-based path of initializeConfiguration, picks starts
   * empty, so before applyPicks only these handlers can add to it. A ConfiguratorException from
   * one handler is logged and the loop moves on to the next; other exceptions propagate.
   */
  protected void callControlHandlers(IConfigurator configurator, Map picks, IModelBean model, HttpServletRequest request){
	  
	  Vector controlHandlers = configurator.getControlHandlers();
	  
	  if (controlHandlers == null) {
		  log.error("Error retrieving control handler from configurator");
	  }else {

		  for (int i = 0; (controlHandlers != null) && (i < controlHandlers.size()) ; i++) { 
			  IControlHandler handler = (IControlHandler)controlHandlers.get(i);
			  try {
				  RequestMapper reqMap = new RequestMapper(request.getParameterMap());
				  handler.handleSelnoliaRequest(model, reqMap, picks);

			  } catch (ConfiguratorException ex) {
				  log.error("Error calling control handler " + handler.getClass().getName(), ex);
			  }
		  }
	  }
  }
  
  /**
   * Parses the line-item XML and persists it. An id of "-1" means a new configuration: it is
   * stored with a null id, and the returned id replaces "-1" when non-null. Any other id,
   * including null, is passed as given and returned unchanged. Parse errors are wrapped in
   * SelnoliaException.
   */
  protected String saveXmlPunchin(String xml, String configurationID) throws SelnoliaException {
    
    try {
    
      IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);       
      IConfigServiceHelper csh = new ConfigXAPIServiceHelper();    
      ILineItemContainer container = parser.parse(xml);
     
      if (configurationID != null && "-1".equals(configurationID)) {
        String id = csh.persistConfiguration(m_uiContext, null, container, "config");
        if (id != null) {
          configurationID = id;
        } 
      } else {
        csh.persistConfiguration(m_uiContext, configurationID, container, "config");
      }
      
      return configurationID;
    } catch (ConfiguredItemException ex) {
      throw new SelnoliaException(ex);
    } 
    
  }

  // see if this is an xml punchin !
  // note: we have to handle and throw exception for child set punchins
  protected IXmlPickMapper processXmlPunchin(IConfigurator configurator, HttpServletRequest request, String xml, boolean upgrade) throws ConfiguratorException, InvalidModelPathException {

    // Turns punch-in XML into picks and a model. The container and root line item come from the
    // XML as passed in. If upgrade processing returns new XML, only the mapper parses the
    // replacement.
    IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class); 
    IXmlPickMapper xmlPicks = (IXmlPickMapper)OMWrapper.getObject(IXmlPickMapper.class);
    
    try {
    
      ILineItemContainer container = parser.parse(xml);
      ILineItem root = container != null ? container.getMajorLineItem() : null;
      String callerId = request.getParameter("callerId");
      ArrayList punchinPickErrors = null;
      IModelBean mBean = null;
      String newXml = null;
      
      if ((newXml = UpgradeUtilities.processUpgradeItem(request, container, upgrade, configurator)) != null) {
          xml = newXml;
      }
      
      // child set xml punchin
      if (callerId != null) {
          mBean = xmlPicks.parse(xml, true);
       } else {
          mBean = xmlPicks.parse(xml);
       }
      
      // record the punchin sku of the root line item
      if (root != null && root.getSku() != null) {
      
        String productId = root.getSku();
        request.setAttribute("ProductID", (productId != null && productId.trim().length() != 0) ? productId : "");
      
        if (productId != null && productId.trim().length() > 0) {
          boolean propExists = mBean.exists("CONFIG: PUNCHIN SKU");
          ConfigProperty prop = null;
          mBean.set("CONFIG: PUNCHIN SKU", productId);
          if (!propExists &&
             (prop = (ConfigProperty)mBean.getProperties().get("CONFIG: PUNCHIN SKU")) != null)
          {
              prop.setTransient();
          }
        }
      }
      
      // Pick errors reach the page unless "IGNOREPICKERRORS" is present with any value, even an
      // empty one.
      if( (request.getParameter("IGNOREPICKERRORS")== null) 
            &&  ((punchinPickErrors = xmlPicks.getPunchinPickErrors()) != null) ) {
          request.setAttribute ("pickerrs", punchinPickErrors);
      }
      
      // For a child-set punch-in, callerId must be a numeric item id, or parseInt throws. The
      // nested configuration and properties from the request are attached to that item when it
      // exists.
      if (callerId != null) {
        
        String configuration = request.getParameter("configuration");
        String childprops = request.getParameter("childprops");
        int itemId = Integer.parseInt(callerId);
        IItemBean item = mBean.getObject(itemId);
        if (item != null) {
          item.setNestedConfiguration(configuration);
          item.setNestedProperties(childprops);
        }
      }
      
      // set the model name
      modelName = xmlPicks.getModelName();
      modelBean = xmlPicks.getModel();
      
      String jspName = getJSPFilenameProperty();
      
      // Only the stepped template rebuilds the model through the configuration service. It does so
      // in two passes: it extracts picks from the punched-in BOM, then sends them back with
      // managePicks to get the full model.
      if(jspName!=null
      && jspName.equalsIgnoreCase("Configurator_Stepped.jsp")) {
        IConfigServiceHelper configService = new ConfigXAPIServiceHelper();    
        try {
          ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
          Locale loc = configContext.getCurrentLocale();
          ServiceDocument serviceDoc = configService.extractPicksFromConfigurationBom(this.getUIContext(),container,loc.getLanguage(),loc.getCountry());
          
          BuildModel modelBuilder = new BuildModel();
          Document domDoc = serviceDoc.toDocument();
          modelBean = modelBuilder.parseResponse(domDoc );
          ArrayList<Pick> currentPicks = modelBuilder.getPicks();
          IState currentState = null;
          // Limits the service response to items, properties whose names match "_.*", "UI:.*" or
          // "CONFIG:.*", messages, the property pool and the summary. The rule trace is added only
          // when DEBUG is "true".
          ModelNodeFilter filter = new ModelNodeFilter();
          ServiceDocument model = null;
          filter.addInclusion("item",null,null,null);
          filter.addInclusion("property","_.*",null,null);
          filter.addInclusion("property","UI:.*",null,null);
          filter.addInclusion("property","CONFIG:.*",null,null);
          filter.addInclusion("messages",null,null,null);
          if (debugParam != null && debugParam.equalsIgnoreCase("true")) {
            filter.addInclusion("traceLog",null,null,null);
          }          
          filter.addInclusion("propertyPool",null,null,null);
          filter.addInclusion("summary",null,null,null);
          
          try {
            // Currency and customer, enterprise and organization codes come from session
            // attributes and are passed through to the pricing-aware service call.
            String currency =(String )this.getUIContext().getSession().getAttribute("YIC_CURRENCY");
            String customerId =(String )this.getUIContext().getSession().getAttribute("YIC_CUST_ID");
            String enterpriseCode =(String )this.getUIContext().getSession().getAttribute("YIC_ENT_CODE");
            String organizationCode =(String )this.getUIContext().getSession().getAttribute("YIC_ORG_CODE");
            model = configService.managePicks(this.getUIContext(),
                                              currentPicks,
                                              filter,
                                              modelName,-1,
                                              loc.getLanguage(),
                                              loc.getCountry(),
                                              currency,
                                              customerId,
                                              enterpriseCode,
                                              organizationCode);
          } catch (InvalidModelLocaleException ex1) {
             throw ex1;
           } 
           catch (InvalidModelPathException ex1) {
             throw ex1;
           }
           domDoc = model.toDocument();
           ArrayList<ConfigLog> traceLog = null;
            ArrayList<IMessage> messages = null;
            // If the second parse fails, the error is only logged. modelBean then keeps the result
            // of the first parse and the other values stay null.
            try {
              modelBean = modelBuilder.parseResponse(domDoc );
              currentState = modelBuilder.getState();
              currentPicks = modelBuilder.getPicks();
              traceLog = modelBuilder.getLog();
              messages = modelBuilder.getMessages();
            } catch(ConfiguratorException ex) {
              log.error(ex.getMessage(), ex);
            }
            
            // Stores the rebuilt model, picks, state, trace, messages and service document under
            // configCacheId and the model name. An existing entry is reused, and a new ModelCache
            // is created only when none exists. initializeConfiguration sets configCacheId before
            // calling this method, so the id is present on that path.
            if(modelName!=null
         && configCacheId!=null
         &&configCacheId.length() > 0) {
         IModelCache cache = ModelCacheFactory.get(configCacheId, modelName);
         if(cache == null) {
            cache = new ModelCache();
         }
             cache.setModelBean(modelBean);
             cache.setModelName(modelName);
             cache.setPicks(currentPicks);
             cache.setState(currentState);
             cache.setRuleTrace(traceLog);
             cache.setMessages(messages);
             cache.setServiceDocument(model);
             ModelCacheFactory.put(cache, configCacheId);
        }
          
        } catch(InvalidModelLocaleException ex) {
          throw new ConfiguratorException(ex);
        }
      }
      return xmlPicks;
    } catch (ConfiguredItemException ex) {
      throw new ConfiguratorException(ex);
    } 
  }
  
  /**
   * Looks at the request parameter first, then the system property "configurator."+propName, then
   * the default. For example, getProperty("x", "d") with neither set returns "d". An empty
   * parameter counts as present and is returned as "".
   */
  public String getProperty(String propName, String defaultValue) {
    String property = null;
    
    if ((property = m_request.getParameter(propName)) == null)
        property =  System.getProperty("configurator." + propName, defaultValue);

    return (property);
  }
  
  /**
   * Returns the model's "UI: JSP FILENAME" value, or null when there is no model, no property list
   * or no such property. The value is cast to String.
   */
  protected String getJSPFilenameProperty() {
  	String result = null;
  	if(modelBean!=null) {
  	  IPropertyList modelProps = modelBean.getProperties();
  	  if( (modelProps!=null) ) {
  		if( modelProps.exist("UI: JSP FILENAME") ) {
  		  IProperty prop = modelProps.get("UI: JSP FILENAME");
  		  result = (String) prop.getValue();
  		}
  	  }
  	}
  	return result;
  }
  
  
  /**
   * Picks the template from the model property, falling back to the "configuratorDefaultTemplate"
   * setting. It stores "/sic/configurator/"+name as configURL and returns the name cut at its
   * first ".jsp". For example, "Configurator_Tabbed.jsp" gives "Configurator_Tabbed". With neither
   * source set, result is null and indexOf throws. The usage argument is not read.
   */
  protected String getResultString (int usage) {
    String result = null;
    
    result = getJSPFilenameProperty();
    
    if (result == null) {
      result = ConfigUtils.getProperty("configuratorDefaultTemplate", null);
    }
    setConfigURL("/sic/configurator/" + result);
    
    // strip the .jsp extension
    int index = result.indexOf(".jsp");
    if (index>=0) {
      result = result.substring(0, index);
    }
    return result;
  }

  
  /**
   * Builds the full configuration for this request and fills the shared fields. The order matters:
   * the model is loaded before control handlers, prices are applied before picks, picks come
   * before conflict handling, rules fire after that, and the price is computed last. Callers read
   * modelBean and state only after this returns without throwing.
   */
  @SuppressWarnings("unchecked")
  protected IConfigurator initializeConfiguration() throws ConfigModelNotFoundException, ConfiguratorException {

	 this.setupConfigContext();
    
    // The id is published as the "configCacheId" attribute, the same name the next request reads
    // as a parameter. A blank or missing value gets a fresh random UUID.
    configCacheId = m_request.getParameter ("configCacheId");
    if (configCacheId == null || configCacheId.length() == 0) {
      configCacheId = UUID.randomUUID().toString();
    } 
    m_request.setAttribute ("configCacheId", configCacheId);
       
    IConfigurator configurator = new Configurator();
    // set the firing phase, defaulting to "ordering"
    String firingPhaseStr = m_request.getParameter("FiringPhase");
    String firingPhase = ((firingPhaseStr == null) || firingPhaseStr.trim().length() == 0) ? null : firingPhaseStr.trim();
    configurator.setFiringPhase((firingPhaseStr == null) || firingPhaseStr.trim().length() == 0 ? "ordering" : firingPhaseStr);
    // set the attribute into the request so the JSPs could access them.
    if (firingPhase != null)
        m_request.setAttribute ("FiringPhase", firingPhase);
     printRequest ();
    try {
        log.debug("Setting up");
        // get the Configuration id if any
        String configIdStr = m_request.getParameter("ConfigurationID");
        // "-1" stands for no stored configuration. It later selects the plain computePrice call.
        String configurationID = ((configIdStr == null) || configIdStr.trim().length() == 0) ? "-1" : configIdStr.trim();

        String firstParam = m_request.getParameter("first");        
        // first is true when the parameter is missing, blank or "true". Any other value makes it
        // false, and an XML punch-in always forces it to false.
        boolean first =    (firstParam==null||firstParam.trim().length()==0||firstParam.equalsIgnoreCase("true")); 
		    
        // whether configurations with errors may be added to the cart
        String allowCartErrors = ConfigUtils.getProperty("allowConfigErrorsInCart", "true");
        m_request.setAttribute("allowCartErrors", allowCartErrors);

        m_request.setAttribute("com.selnolia.reference.apps.configurator.controller.ConfiguratorController.configurator", configurator);
        
        String upgradeString = m_request.getParameter("upgrade");
        boolean upgrade = false;
        // "yes" or "true", in any case, turns on upgrade. The flag reaches processXmlPunchin and
        // the transient "upgrade" property set below.
        if (upgradeString != null && (upgradeString.equalsIgnoreCase("yes") || upgradeString.equalsIgnoreCase("true"))) {
          m_request.setAttribute("upgrade", "true");
          upgrade = true;
        }
        
        // get curtime override
        long curTime = System.currentTimeMillis();
        if (m_request.getParameter("curtime") != null) {
          try {
            curTime = Long.parseLong(m_request.getParameter("curtime"));
          } catch (Exception ex) {
          }
        }
        m_request.setAttribute("curtime", new Long(curTime));
        
        // set parent state object
        IState parentState = null;
        String depthString = null;
        int depth = 0;
        // A "modeldepth" parameter must be an integer or parseInt throws, which ends up wrapped as
        // a ConfiguratorException. For depth 2 the parent properties are merged later under the
        // prefix "_parent[2].".
        if ((depthString = m_request.getParameter("modeldepth")) != null) {
          depth = Integer.parseInt(depthString);
          parentState = buildParentState(depth);
        }
        m_request.setAttribute("modeldepth", new Integer(depth));        
        
                
        // set promotions to be empty
        m_request.setAttribute("promotions", new ArrayList());

        String partnerType = null;
        
        if (partnerType == null) {
        	partnerType = "General";
        }
        
        if (m_currency == null)
            m_currency = "";
        String usageParam = m_request.getParameter ("usage");

        // A non-numeric usage throws NumberFormatException, which the generic catch below wraps.
        int usage = usageParam == null ? CONFIG_USAGE : (Integer.parseInt(usageParam));
        Map picks = new HashMap();
        // are we punching into xml data
        boolean usingXmlPicks = false;        
        String xml = getXML();
        
        // A non-empty XML body takes the punch-in path. The model, its name and the picks all come
        // from the mapper instead of the "Model" parameter.
        if (xml != null && xml.length() > 0) {
          IXmlPickMapper xmlPicks = processXmlPunchin(configurator, m_request, xml, upgrade);
          modelBean = xmlPicks.getModel();
          modelName = xmlPicks.getModelName();
          first = false;
          usage = CONFIG_USAGE;
          picks = xmlPicks.getPicks();
          usingXmlPicks = true;
        } else {
            log.debug("getting model");
            // Uses the inherited modelName. An unknown or missing name raises
            // ConfigModelNotFoundException, caught below to mark CompileStatus.
            modelBean = getModelBean (configurator, modelName);
          
          //start calling control handlers right after we get the the model.
          log.debug("starting calling control handlers");
          callControlHandlers(configurator, picks, modelBean, m_request);
          log.debug("finished control handlers");
          // PUNCHIN PARAM HANDLING
          
          // set the productID flag
          String productId = m_request.getParameter("ProductID");
          
		  m_request.setAttribute("ProductID", (productId != null && productId.trim().length() != 0) ? productId : "");
          
          // Same SKU handling as in processXmlPunchin: only a newly created "CONFIG: PUNCHIN SKU"
          // property is marked transient.
          if (productId != null && productId.trim().length() > 0) {
            boolean propExists = modelBean.exists("CONFIG: PUNCHIN SKU");
            ConfigProperty prop = null;
            modelBean.set("CONFIG: PUNCHIN SKU", productId);
            if (!propExists &&
              (prop = (ConfigProperty)modelBean.getProperties().get("CONFIG: PUNCHIN SKU")) != null)
            {
                prop.setTransient();
            }
          
            m_request.setAttribute("ProductID", (productId != null && productId.trim().length() != 0) ? productId : "");
			}
        }
                
        // flag that indicates the first time this page is accessed
        m_request.setAttribute("ConfigurationID", configurationID);
        m_request.setAttribute("first", first ? "true" : "false");
        

        // save our parameters for the next round we call the controller
        // This saves parameter names into the rememberParams request attribute
        saveParameter ("ReturnURL");
        saveParameter ("sendImg");
        saveParameter ("DEBUG");
        if (modelName != null)
            m_request.setAttribute ("Model", modelName);

        // check for jsp filename property
        if (modelBean.getProperties() != null && !modelBean.getProperties().exist("UI: JSP FILENAME")) {
          String val = ConfigUtils.getProperty("configuratorDefaultTemplate", "configurator.jsp");
          modelBean.set("UI: JSP FILENAME", val);
        } 
        
        // read-only flag from the request
        String strReadOnly = m_request.getParameter("ModelReadOnly");
        // A non-blank "ModelReadOnly" is copied into the model as "UI: MODEL READONLY". Setting
        // the attribute to null removes it, per the servlet API.
        String modelReadOnly = ((strReadOnly == null) || strReadOnly.trim().length() == 0) ? null : strReadOnly.trim();
        if (modelReadOnly != null && modelReadOnly.trim().length() > 0) {
            modelBean.set("UI: MODEL READONLY", modelReadOnly);
        }
        m_request.setAttribute("ModelReadOnly", modelReadOnly);
      
        
        // check for upgrade flag
        
          ConfigProperty upgradeFlag = null;
          // Every model gets a transient numeric "upgrade" property of 1.0 or 0.0, using the same
          // type code that buildParentState uses for "proppool.numeric".
          if (upgrade)
            upgradeFlag = new ConfigProperty("upgrade", new Double(1), 1);
          else 
            upgradeFlag = new ConfigProperty("upgrade", new Double(0), 1);
          upgradeFlag.setTransient();
          modelBean.set(upgradeFlag);

        if (modelBean == null) {
        	if(log.isDebugEnabled()) {
        		log.debug("Model Bean is set to null so removing the model attribute");
        	}
        	m_request.removeAttribute("modelBean");
        }        
        
        m_request.setAttribute("modelBean", modelBean);
        
        log.debug("applying entitlement");

        // apply entitlement and price
        IPricingCache prices = null;
        // The same session values are used again for fireRules below. Prices are fetched first
        // because applyEntitlementAndPrice needs them.
        String currency = (String)this.getUIContext().getSession().getAttribute("YIC_CURRENCY");
        String customerId =(String )this.getUIContext().getSession().getAttribute("YIC_CUST_ID");
        String enterpriseCode =(String )this.getUIContext().getSession().getAttribute("YIC_ENT_CODE");
        String organizationCode =(String )this.getUIContext().getSession().getAttribute("YIC_ORG_CODE");

        // retrieve prices
        prices = configurator.retrievePrices(modelBean, currency, customerId, enterpriseCode, organizationCode);
       
        // apply prices to model
        configurator.applyEntitlementAndPrice(modelBean, prices, currency, customerId, enterpriseCode, organizationCode);
        
		    
        // apply picks to the model
        
        // if remove
        String removeItem = null;
        // In CONFIG_USAGE, "removeitem=42" drops the pick under key "42" before applyPicks, so
        // that item is not applied.
        if (usage == CONFIG_USAGE && (removeItem = m_request.getParameter("removeitem")) != null) {
          picks.remove(removeItem);
        }
        
        // "CallerId", with a capital C, is an item path resolved to a numeric id. It is a
        // different parameter from the "callerId" handled in processXmlPunchin. An unknown path
        // leaves callerId null.
        String callerIdPath = m_request.getParameter("CallerId");
        Integer callerId = null;
        
        if (callerIdPath != null && callerIdPath.trim().length() > 0) {
          IPresItemBean item = modelBean.getObject(callerIdPath.trim());
          if (item != null)
            callerId = new Integer(item.getId());
        }
        
        log.debug("apply picks");
        // state is set here and must exist before handleResolve, the parent merge and fireRules,
        // all of which write to or read from it.
        state = configurator.applyPicks(modelBean, picks, usingXmlPicks, callerId);
        
        // set our timestamp
        Long timeOverrideLong = (Long)m_request.getAttribute("curtime");
        if (timeOverrideLong != null)
          state.add("model", new ConfigProperty("curTime", timeOverrideLong, 4), 1);        
        
        // handle resolve conflict items if they exist
        log.debug("handle resolver items");
        // Runs after applyPicks, so any changes it makes to picks come after they were applied.
        // The state properties it adds are in place before fireRules.
        handleResolve(usage, modelBean, picks, state, modelName);
        
        // set parent property list if it exists
        if (parentState != null) {
          state.add(parentState, "_parent[" + depth + "].");
        }
        
        // debug mode is enabled by the CONFIG: DEBUG FLAG property
        // or through the url (e.g. DEBUG=true)
        log.debug("firing rules");
        IStateEntry debugStateEntry = null;

        // The flag is looked up on any path ("*"), and its value's toString is compared to "true"
        // ignoring case. Either this flag or DEBUG=true installs an empty log on the state. That
        // requires the state to be a ConfigState. Only the model-flag route sets the "DEBUG"
        // attribute.
        debugStateEntry = state.getStateEntry("*","CONFIG: DEBUG FLAG");
        String debugSeValue = (debugStateEntry == null || debugStateEntry.getProperty() == null || debugStateEntry.getProperty().getValue() == null) ? "false" : 
                                debugStateEntry.getProperty().getValue().toString();
        if ((debugParam != null && debugParam.equalsIgnoreCase("true")) ||
             (debugSeValue != null && debugSeValue.equalsIgnoreCase("true"))) {
          ConfigState configState = (ConfigState)state;
          configState.setLog(new ArrayList<ConfigLog>());
          if (debugSeValue != null && debugSeValue.equalsIgnoreCase("true")) {
            m_request.setAttribute("DEBUG", "true");
          }
        }
        
        configurator.fireRules(modelBean, state, currency, customerId, enterpriseCode, organizationCode);
        
        log.debug("compute prices");        
        
        // compute price
        if (configurationID.equals("-1")) {
            configurator.computePrice(modelBean);
        } else {
            IConfigServiceHelper csh = new ConfigXAPIServiceHelper();
            ILineItemContainer newBOM = csh.getConfigurationDetail(this.getUIContext(), configurationID);
            configurator.computePrice(modelBean, configurationID, newBOM);
        }
        
        // save price
        double totalPrice = 0;
        // Totals are read from the configurator after computePrice and stored as Double
        // attributes.
        totalPrice = configurator.getTotalPrice();
        m_request.setAttribute("totalPrice", new Double(totalPrice));
        
        // save lead time
        double leadTime = 0;
        leadTime = configurator.getLeadTime();
        m_request.setAttribute("totalLeadTime", new Double(leadTime));
        
        
        /* ############### FINISHED INITIALIZING EVERYTHING ################ */
        log.debug("saving state");

        m_request.setAttribute("ruleEngineState", state);        
        m_request.setAttribute("parentprops", parentState == null ? null : parentState.getProperties());
        
        //// set the firing log -- needed for the debug property presentation
        m_request.setAttribute("firingLog", state.getLog());
        
        log.debug("dispatching to jsp page");
        // The control list is built only when a model exists, but the tab walk below runs in every
        // case.
        if(modelBean != null) {
        		BuildControlList  bcl = new BuildControlList(modelBean);
        		bcl.doWalk();
		        ArrayList controls = bcl.getControlList();
        		m_request.setAttribute("controls", controls);
        } 
        		
		BuildTabControls  tabControls = new BuildTabControls(modelBean);
		tabControls.doWalk();
		ArrayList tabs = tabControls.getTabs();
        		
		m_request.setAttribute("tabs", tabs);
		m_request.setAttribute("tabMap", tabControls.getTabMap());

        m_request.setAttribute("doneButton", m_doneButton);
        setCustomUIProperties(modelBean);

    } catch (ConfigModelNotFoundException mnfe) {
        m_request.setAttribute("CompileStatus",new String("false"));
        throw mnfe;
    } catch (ConfiguratorException ce) {
      if (modelBean != null) {
        configurator.releaseModel(modelBean);
        modelBean = null;
        modelName = null;
        state = null;
      }
      throw ce;
    } catch(Exception e) {
      e.printStackTrace();
      throw new ConfiguratorException(e);
    } catch(Throwable e) {
      e.printStackTrace();
      throw new ConfiguratorException(e);
    }
    
    return configurator;
  }

  
  
  /**
   * The main configuration page. Only a missing model becomes "compileError"; other
   * ConfiguratorExceptions propagate to the caller.
   */
  public String execute() throws ConfiguratorException, IOException {

	  
    IConfigurator configurator = null;
    
    try {
        configurator = initializeConfiguration();
    } catch (ConfigModelNotFoundException ex) {
        return("compileError");
    }

    String usageParam = m_request.getParameter("usage");
    int usage = usageParam == null ? CONFIG_USAGE : (Integer.parseInt(usageParam));
    
    log.debug("setting rule trace and property pool");
    // in debug mode, save the property pool and trace for the rule trace page
    if (debugParam != null && debugParam.equalsIgnoreCase("true")
            && usage != DEBUG_USAGE) {
            ArrayList savedProperties = buildPropertiesList(state.getProperties());
            m_session.setAttribute("com.selnolia.reference.apps.configurator.controller.ConfiguratorController.savedProperties",
                         savedProperties);
            m_session.setAttribute("com.selnolia.reference.apps.configurator.controller.ConfiguratorController.traceMessages", state.getLog());
     }
    
    if(modelBean != null) {    
      m_request.setAttribute("modelBean", modelBean);
    }
   
    // transform property list for JSP to be of type rule engine properties
    ArrayList properties = buildPropertiesList(state.getProperties());
    m_request.setAttribute("properties", properties);            

    // Called for its side effect of setting configURL; the returned name is discarded.
    getResultString (usage);

    return "success";
    
  }
    
  /**
   * Builds the BOM from the freshly configured model and state and exposes its line items and
   * properties to the summary page.
   */
  public String displaySummary() {

    IConfigurator configurator = null;   
    try {
     configurator = initializeConfiguration();
    
     // Create a bill of materials array property  
     IBuildBomMessage buildBom = (IBuildBomMessage)OMWrapper.getObject(IBuildBomMessage.class,modelBean,modelName,state);
     buildBom.doWalk();
     ILineItemContainer lineItemContainer = buildBom.getLineItems();
     ArrayList lineItems = lineItemContainer.getAllLineItems();
        

     m_request.setAttribute("lineitems", lineItems);
    
     // transform property list for JSP to be of type rule engine properties
     ArrayList properties = buildPropertiesList(state.getProperties());
     m_request.setAttribute("properties", properties);            
    } catch(ConfigModelNotFoundException ex) {
      return("compileError");
    } catch(ConfiguratorException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    } 

    return "success";
  }
  
  /**
   * Takes the configuration key from "configurationKey", or from "ConfigurationID" when the former
   * is absent and the latter is non-blank. The BOM is persisted only when DEBUG is "true": "-1"
   * creates a new record and adopts the returned id, while any other key updates that record.
   */
  public String addToCart() {

    IConfigurator configurator = null;   
    try {
     configurator = initializeConfiguration();
    
     String configKeyString = m_request.getParameter("configurationKey");
     String configKeyStringID = m_request.getParameter("ConfigurationID");
     if(configKeyString == null && configKeyStringID != null && configKeyStringID.trim().length() > 0) {
        configKeyString = configKeyStringID;
     }
    
     if (configKeyString != null && configKeyString.length() > 0) {
       String configKey = configKeyString.trim();
       log.debug("configuration key passed in as parameter with value of: " + configKey);
            
       IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
       // Create a bill of materials array property  
       IBuildBomMessage buildBom = (IBuildBomMessage)OMWrapper.getObject(IBuildBomMessage.class,modelBean,modelName,state);
       buildBom.doWalk();
       ILineItemContainer lineItems = buildBom.getLineItems();

       if (debugParam != null && debugParam.equalsIgnoreCase("true")) {
         IConfigServiceHelper csh = new ConfigXAPIServiceHelper();
          if (configKey != null && configKey.equals("-1")) {
             String id = csh.persistConfiguration(m_uiContext, null, lineItems, "config");
             if (id != null) {
                 configKey = id;
             } 
         } else {
           csh.persistConfiguration(m_uiContext, configKey, lineItems, "config");
         }
      
         m_request.setAttribute("configurationKey", configKey);
       }
     }  
    } catch(ConfigModelNotFoundException ex) {
      return("compileError");
    } catch(ConfiguratorException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    } 

    return "success";
  }

  /**
   * Loads the model named by "SubModel" and passes the parent state's values for that sub-model's
   * input properties to the page. The list is empty when there are none. The sub-model is released
   * before returning.
   */
  public String handleSubConfig() {
  	
  	
    IConfigurator configurator = null;   
    try {
      configurator = initializeConfiguration();
      String subModelName = m_request.getParameter("SubModel");
      // load the subconfiguration model
      IModelBean subModel = configurator.getModel(subModelName);
      Map subPropMap = (subModel != null) ? subModel.getInputProperties() : null;
      ArrayList parentProps = (subPropMap != null) ? configurator.getFilteredProperties(state, subPropMap) : null;
      // pass the filtered input properties on to the sub model
      m_request.setAttribute("properties", parentProps == null ? new ArrayList() : parentProps);            
      String configKeyString = m_request.getParameter("configurationKey");
      if (configKeyString != null && configKeyString.length() > 0) {
        String configKey = configKeyString.trim();
        m_request.setAttribute("configurationKey", configKey);
      }        
        configurator.releaseModel(subModel);
        return "success";
    } catch(ConfigModelNotFoundException ex) {
        log.error(ex.getMessage(), ex);
        return("compileError");
    } catch(ConfiguratorException ex) {
        log.error(ex.getMessage(), ex);
        return("compileError");
    } 
  }

  /**
   * Publishes the current model's output properties, filtered from state, as the "properties"
   * attribute. An empty list is used when the model declares none.
   */
  public String subModelReturn() {
    IConfigurator configurator = null;   
    try {
    	configurator = initializeConfiguration();
    } catch(ConfigModelNotFoundException ex) {
    	return("compileError");
    } catch(ConfiguratorException ex) {
    	log.error(ex.getMessage(), ex);
    	return("compileError");
    } 
    // set outputs properties to the modelBean property pool
    Map subPropMap = modelBean.getOutputProperties();
    ArrayList childProps = (subPropMap != null) ? configurator.getFilteredProperties(state, subPropMap) : null;     
    m_request.setAttribute("properties", childProps == null ? new ArrayList() : childProps);            
    return "success";
  }
  
  /**
   * Shows the properties and firing log that execute saved to the session in debug mode. If
   * nothing was saved, both attributes end up null.
   */
  public String showRuleTrace() {

    IConfigurator configurator = null;   
    try {
      configurator = initializeConfiguration();    
    } catch(ConfigModelNotFoundException ex) {
      return("compileError");
    } catch(ConfiguratorException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    }  
    
    // Retrieve state from last passed session
    ArrayList savedProperties = (ArrayList)m_session.getAttribute("com.selnolia.reference.apps.configurator.controller.ConfiguratorController.savedProperties");
    ArrayList traceMessages = (ArrayList)m_session.getAttribute("com.selnolia.reference.apps.configurator.controller.ConfiguratorController.traceMessages");
    m_request.setAttribute("properties", savedProperties);            
    m_request.setAttribute("firingLog", traceMessages);
    return "success";
     
  }
  
  /**
   * For the item in "resolveitem", reads "_recommendationCount" and "_recommendationDomain" and
   * then each "_recommendation[i]" list. For example, a count of 2 reads indices 0 and 1. The
   * lists are passed to the page as they are, and an item with quantity 0 is raised to 1.
   */
  public String resolveConflict() {
    
    IConfigurator configurator = null;   
    try {
      configurator = initializeConfiguration();
      String itemId = m_request.getParameter("resolveitem");
      if (itemId != null) {
        IItemBean item = modelBean.getObject(Integer.parseInt(itemId));
        int  recommendationCount = item.getProperties().getInt("_recommendationCount");
        IListType recommendationDomain = item.getProperties().getList("_recommendationDomain");
        List domainMembers = null;
        ArrayList recommendations = new ArrayList();
        if (recommendationDomain != null) {
          domainMembers = recommendationDomain.getValues();
        }
        if (item.getQuantity() == 0) {
          item.setQuantity(1);
        }
        for (int i = 0; i < recommendationCount; i++) {
          IListType aRecommendation = item.getProperties().getList("_recommendation[" + i + "]");
          List recommendationMembers = aRecommendation.getValues();
          // Since recommendations have different number of members in the underlying collection
          // we do not know where to set the value and where not to
          // This will be handled inside the JSP pages
          recommendations.add(recommendationMembers);
        }
        m_request.setAttribute("_recommendationDomain", domainMembers);
        m_request.setAttribute("_recommendations", recommendations);
      }
      ArrayList properties = buildPropertiesList(state.getProperties());
      m_request.setAttribute("properties", properties);            
    } catch(ConfigModelNotFoundException ex) {
      return("compileError");
    } catch(ConfiguratorException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    } 
    return "success";
  }
  
  /**
   * Applies the chosen recommendation. Domain members outside it drop to quantity 0, and members
   * inside it with quantity 0 rise to 1. Recommended members outside the domain also rise from 0
   * to 1. Example: domain [A,B,C] and choice [B,D] give A and C 0, while B and D become at least
   * 1.
   */
  public String conflictResolution() {

    IConfigurator configurator = null;   
    try {
      configurator = initializeConfiguration();
      String constraintSelectionString = m_request.getParameter("constraintSelection");
      String itemId = m_request.getParameter("resolveitem");
      if (itemId != null && constraintSelectionString != null) {
        IItemBean item = modelBean.getObject(Integer.parseInt(itemId));
        IListType recommendationDomain = item.getProperties().getList("_recommendationDomain");
        List domainMembers = recommendationDomain.getValues();
        IListType aRecommendation = item.getProperties().getList("_recommendation[" + constraintSelectionString + "]");
        List recommendationValues = aRecommendation.getValues();
        for (int i=0; i < domainMembers.size(); i++) {
          String curMember = (String)domainMembers.get(i);
          IItemBean curItem = modelBean.getObject(curMember);
          // isInList is inherited. Names that resolve to no item are skipped in both loops.
          if (!(isInList(curMember, recommendationValues)) && (curItem != null)) {
          	curItem.setQuantity(0);
          } else {
            if ((curItem != null) && (curItem.getQuantity() == 0)) {
              curItem.setQuantity(1);
            }
          }
        }
        for (int i=0; i < recommendationValues.size(); i++) {
          String newMember = (String)recommendationValues.get(i);
          IItemBean curItem = modelBean.getObject(newMember);
          if (!(isInList(newMember, domainMembers)) && (curItem != null) && (curItem.getQuantity() == 0)) {
            curItem.setQuantity(1);
          }
        }
      }
      ArrayList properties = buildPropertiesList(state.getProperties());
      m_request.setAttribute("properties", properties);            
    } catch(ConfigModelNotFoundException ex) {
      return("compileError");
    } catch(ConfiguratorException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    } 
    return "success";
  }
  
  /**
   * Compares the configuration saved in the session under the runtime class name plus
   * ".upgradeData" with a new BOM walked from the current model. It publishes both item lists,
   * their differences and the upgrade XML built from them.
   */
  public String performUpgrade() {

    IConfigurator configurator = null;   
    try {
      configurator = initializeConfiguration();
      
      String originalXmlString = (String)m_session.getAttribute(getClass().getName() + ".upgradeData");
      IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
      ILineItemContainer oldConfig = parser.parse(originalXmlString);
      
      // Create a bill of materials array property  
      IBuildBomMessage buildBom = (IBuildBomMessage)OMWrapper.getObject(IBuildBomMessage.class,modelBean,modelName,state);
      buildBom.doWalk();
      ILineItemContainer newConfig = buildBom.getLineItems();
        
        
      ArrayList newItems = newConfig.getAllLineItems();
      ArrayList oldItems =  oldConfig.getAllLineItems();

      ArrayList difItems = UpgradeUtilities.diffItems((ConfigState)state, modelBean, oldConfig, newConfig);
      // Each container is serialised to UTF-8 XML and parsed again before it is handed to
      // buildUpgradeConfig.
      String upgradeConfig = UpgradeUtilities.buildUpgradeConfig(difItems, parser.parse(parser.toXML(oldConfig, "UTF-8")),  parser.parse(parser.toXML(newConfig, "UTF-8")));
      
      m_request.setAttribute("newitems", newItems);
      m_request.setAttribute("olditems", oldItems);          
      m_request.setAttribute("difitems", difItems);  
      m_request.setAttribute("upgradexml", upgradeConfig);        
      
    } catch(ConfigModelNotFoundException ex) {
      return("compileError");
    } catch(ConfiguredItemException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    } catch(ConfiguratorException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    } catch(SelnoliaException ex) {
      log.error(ex.getMessage(), ex);
      return("compileError");
    } 
    
    return "success";
  }
  
  /**
   * Backs the DEBUG flag that initializeConfiguration, processXmlPunchin, execute and addToCart
   * compare with "true".
   */
  public String getDEBUG() {return debugParam; }
  public void setDEBUG(String debug) { debugParam = debug; }

  public String getConfigURL() { return configURL; }
  public void setConfigURL(String url) { configURL = url; }

  public void setReturnURL(String url) {
	  m_returnURL = url;
  }
  public String getReturnURL() { return m_returnURL; }

  public String getDisplayHeader() { return m_displayHeader;}
  /**
   * Splits at the last "/" when it is not the first character. For example, "/common/header" gives
   * namespace "/common" and action "header". "header" or "/header" becomes the whole action and
   * leaves the namespace unchanged. A null header throws.
   */
  public void setDisplayHeader(String header) 
  { 
	m_displayHeader = header; 
	int nIndex = m_displayHeader.lastIndexOf("/");
	if (nIndex > 0){
		setHeaderNamespace(m_displayHeader.substring(0,nIndex));
		setHeaderAction(m_displayHeader.substring(nIndex + 1));
	}
	else
		setHeaderAction(header);
  }
  public String getDisplayFooter() { return m_displayFooter;}
  /**
   * Same split as setDisplayHeader, applied to the footer fields.
   */
  public void setDisplayFooter(String footer) 
  { 
	m_displayFooter = footer; 
	int nIndex = m_displayFooter.lastIndexOf("/");
	if (nIndex > 0){
		setFooterNamespace(m_displayFooter.substring(0,nIndex));
		setFooterAction(m_displayFooter.substring(nIndex + 1));
	}
	else
		setFooterAction(footer);
  }
  
  public String getHeaderAction() {return m_headerAction;}
  public void setHeaderAction(String actionName) { m_headerAction = actionName;}
  public String getHeaderNamespace() {return m_headerNamespace;}
  public void setHeaderNamespace(String nameSpace) {m_headerNamespace =nameSpace;}
  public String getFooterAction() {return m_footerAction;}
  public void setFooterAction(String actionName) { m_footerAction = actionName;}
  public String getFooterNamespace() {return m_footerNamespace;}
  public void setFooterNamespace(String nameSpace) { m_footerNamespace = nameSpace;}
  public String getConfigCacheId() {return configCacheId; }
  public void setConfigCacheId(String cid) { configCacheId = cid; }
  public String getCancelURL() { return m_cancelURL; }
  public void setCancelURL(String url) { m_cancelURL = url; }  
  public String getModelReadOnly() { return m_modelReadOnly; }
  public void setModelReadOnly(String readOnly) { m_modelReadOnly = readOnly; }
  public String getFiringPhase() { return m_firingPhase; }
  public void setFiringPhase(String phase) { m_firingPhase = phase; }
  public String getCallerId() { return m_callerId; }
  public void setCallerId(String id) { m_callerId = id; }
  public String getProductID() { return m_productID; }
  public void setProductID(String id) { m_productID = id; }
  public String getCurtime() { return m_curtime; }
  public void setCurtime(String time) { m_curtime = time; }
  public String getUpgrade() { return m_upgrade; }  
  public void setUpgrade(String upgrade) { m_upgrade = upgrade; }     
  public String getDoneButton() { return m_doneButton; }
  public void setDoneButton(String buttonText) { m_doneButton = buttonText; } 

  /**
   * Shared by initializeConfiguration and the action methods. They are valid only after a
   * successful initialisation and are cleared after a ConfiguratorException.
   */
  IModelBean modelBean = null;
  IState state = null;

  /**
   * Set from the "configCacheId" parameter, or to a random UUID. It keys the model cache entry.
   */
  String configCacheId = null;
  String debugParam;
  String configURL;
  String m_returnURL;
  String m_displayHeader;
  String m_displayFooter;
  String m_headerAction;
  String m_footerAction;
  String m_headerNamespace;
  String m_footerNamespace;
  String m_cancelURL;
  /**
   * Of these fields, only m_doneButton is read elsewhere in this class. initializeConfiguration
   * reads the matching request parameters directly instead.
   */
  private String m_modelReadOnly;
  private String m_firingPhase;
  private String m_callerId;
  private String m_productID;
  private String m_curtime;
  private String m_upgrade;
  private String m_doneButton;

}
