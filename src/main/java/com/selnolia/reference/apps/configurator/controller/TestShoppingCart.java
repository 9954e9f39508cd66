/*
 * Action that shows a configured item as a cart. execute parses the ConfigXML request parameter
 * into a line item container, using a built-in single-item BOM when the parameter is absent or
 * blank. It persists the container under the name "cart" and loads a sorted map of model names to
 * paths. It then computes a tree depth for each line item and places the root, items, messages and
 * depths on the request. The header and footer setters also split a path into a namespace and an
 * action.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidModelTypeException;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configService.ServiceNode;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.reference.appservices.configuredItem.BomComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class TestShoppingCart extends BaseConfigAction
{
  private static final Logger log = Logger.getLogger(TestShoppingCart.class);
  
  /**
   * Writes depth at the position that node has in the flat lineItems list, then recurses into each
   * child with depth plus one. For a root with child A and grandchild B, listed as [root, A, B],
   * depths becomes [0, 1, 2].
   */
  protected void calculateDepth(int[] depths, int depth, ILineItem node, ArrayList lineItems)
  {
    ArrayList children = node.getLineItems();
    depths[lineItems.indexOf(node)] = depth;
    
    for (int i = 0; i < children.size(); i++)
    {
      calculateDepth(depths, depth + 1, (ILineItem)children.get(i), lineItems);
    }
  }
  protected ArrayList calculateDepth(ArrayList lineItems)
  {
    ArrayList ret = new ArrayList();
    int[] depths = new int[lineItems.size()];
    // The first list entry is treated as the root. Entries not reachable from it keep the array
    // default of 0. An empty list throws IndexOutOfBoundsException, which execute turns into the
    // error result.
    calculateDepth(depths, 0, (ILineItem)lineItems.get(0), lineItems);
    
    // Depths are boxed in the same order as lineItems, so entry i belongs to line item i.
    for(int i=0; i < lineItems.size(); i++)
      ret.add(new Integer(depths[i]));
    
    return ret;
  }
  
  public String execute()
  {
	  try {
		  
		  
	  
    String xmlParm = m_request.getParameter("ConfigXML");
    String dummyBom = "<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' errors='false'  containerOnly='false' Version='1.0'><LineItem SKU='MXDS-7500' Name='MXDS-7500' Description='Matrix 7500 Desktop' Quantity='1' CommerceItemKey='' Price='2135' leadTime='0.0' ItemID='0' ItemKey='16301' Visible='true' RulePicked='false' /></ConfiguratorBOM>";       

    // Surrounding whitespace is trimmed, and a null or whitespace-only parameter selects the
    // built-in BOM.
    String xml = (xmlParm != null && xmlParm.trim().length() != 0) ? xmlParm.trim() : dummyBom;

    IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);

      IConfigServiceHelper csh = new ConfigXAPIServiceHelper();
    ILineItemContainer container = parser.parse(xml);
    
      // Runs before the model list and depth steps; any exception from parsing or persisting ends
      // execute with the error result.
      csh.persistConfiguration(getUIContext(), null, container, "cart");

      try
      {
        // Any Throwable from loading the model list is logged and does not stop the page from
        // being built; arrModel is then not set.
        getModelList();
      }
      catch(Throwable t)
      {
        log.error(t.getMessage(), t);
      }
    ArrayList messages = container.getMessages();
    ArrayList lineItems = container.getAllLineItems();
    ILineItem root = (ILineItem)lineItems.get(0);
    ArrayList depths = calculateDepth(lineItems);

    // A null message list is replaced with an empty one, so the messages attribute is never null.
    if(messages == null)
      messages = new ArrayList();
    
    m_request.setAttribute("root", root);
    m_request.setAttribute("items", lineItems);
    m_request.setAttribute("messages", messages);
    m_request.setAttribute("depths", depths);   
      }
	  catch(Exception e){
		  e.printStackTrace();
		  return "error";
	  }
    return "success";
  }
  
  protected void getModelList() throws SelnoliaException
  {
    Map<String, String> modelsMap = null;
    // Needs a ConfiguratorContext already placed in the holder; without one, only an error is
    // logged and arrModel is not set.
    ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();

    if(context != null)
    {
      ConfiguratorContext.setServletContext(m_request.getSession().getServletContext());
      IConfigServiceHelper helper = new ConfigXAPIServiceHelper();

      ServiceDocument modelsDoc = null;

      Locale loc = context.getCurrentLocale();

      try
      {
        //returns a list of models
      modelsDoc = helper.getModels(getUIContext(),"/",-1,loc.getLanguage(),loc.getCountry());
      }
      catch(InvalidModelPathException ex) {
        throw ex;
      }
      catch(InvalidModelTypeException ex) {
        throw ex;
      }
      catch (InvalidModelLocaleException ex) {
        throw ex;
      }

      modelsMap = buildModelsMap(modelsDoc);

    m_request.setAttribute("arrModel", modelsMap);
    }
    else
    {
      log.error("ConfiguratorContext created in Interceptor has been cleared.");
    }
  }

  /**
   * Only "Model" nodes with both Name and Path attributes add entries, and "Group" nodes recurse
   * into their children. Any other node name is ignored along with its subtree. A null node or
   * null name is reported on standard output and skipped.
   */
  protected void buildModelsMap(Map map, ServiceNode curNode)
  {
    if((curNode == null) || (curNode.getName() == null))
    {
      System.out.println("Got empty node");
      return;
    }

    if(curNode.getName().equals("Model"))
    {
      // Grab the model info.
      Map<String, String> modelProps = curNode.getAttributes();
      String name = modelProps.get("Name");
      String path = modelProps.get("Path");
      
      if(name != null && path != null)
    {
        // Keys are model names, so a later model with the same name replaces the earlier path.
        map.put(name, path);
    }
    }
    else if(curNode.getName().equals("Group"))
    {
      for(int i=0;i<curNode.childSize();i++)
    {
        buildModelsMap(map, curNode.getChild(i));
    }
  }
  }

  protected Map<String, String> buildModelsMap(ServiceDocument doc)
  {
    // A TreeMap keeps the models sorted by name; for example, models named "B" and "A" come out as
    // A, then B.
    TreeMap<String, String> map = new TreeMap<String, String>();

    // For each of the children
    for(int i=0;i<doc.childSize();i++)
    {      
      buildModelsMap(map, doc.getChild(i));
    }    

    return map;
  }
  
  /**
   * Runs the BOM comparison between the two containers and casts each result entry to
   * IBomDifference. Any exception, from the comparator or from a cast, is logged rather than
   * thrown.
   */
  protected void compareBOM(ILineItemContainer container1, ILineItemContainer container2)
  {
    try
    {
    BomComparator bomCompare = new BomComparator(container1, container2);
    
    List l = bomCompare.compare();
    for (int i = 0; i < l.size(); i++)
    {
      IBomDifference diff = (IBomDifference)l.get(i);
    }
  
    }
    catch(Exception e)
    {
      log.error(e.getMessage(), e);
    }
  }
  
  
  public String getDisplayHeader() { return m_displayHeader; }
  
  /**
   * Splits s at its last slash: "shop/cart/header" gives namespace "shop/cart" and action
   * "header". With no slash, or a single slash at position 0 as in "/header", the whole string
   * becomes the action and the namespace stays as it was. s must not be null.
   */
  public void setDisplayHeader(String s)
  {
    m_displayHeader = s;
    int nIndex = m_displayHeader.lastIndexOf("/");
    if ( nIndex>0 )
    {
      setHeaderNamespace( m_displayHeader.substring(0,nIndex) );
      setHeaderAction(m_displayHeader.substring(nIndex+1));
    }
    else
    {
      setHeaderAction(m_displayHeader);
    }
  }
  
  public String getDisplayFooter() { return m_displayFooter; }
    
  /**
   * Same split as setDisplayHeader, applied to the footer namespace and action.
   */
  public void setDisplayFooter(String s)
  {
    m_displayFooter = s;
    int nIndex = m_displayFooter.lastIndexOf("/");
    if ( nIndex>0 )
    {
      setFooterNamespace( m_displayFooter.substring(0,nIndex) );
      setFooterAction(m_displayFooter.substring(nIndex+1));
    }
    else
    {
      setFooterAction(m_displayFooter);
    }
  }
  
  /**
   * Returns an action name for a header.
   */
  public String getHeaderAction()
  {
    return m_headerAction;
  }
  
  public void setHeaderAction( String s )
  {
    m_headerAction = s;
  }
  
  public String getHeaderNamespace()
  {
    return m_headerNamespace;
  }
  
  public void setHeaderNamespace(String s)
  {
    m_headerNamespace = s;
  }
    
  /**
   * Returns an action name for a footer.
   */
  public String getFooterAction()
  {
    return m_footerAction;
  }
  
  public void setFooterAction(String s)
  {
    m_footerAction = s;
  }
  
  public String getFooterNamespace()
  {
    return m_footerNamespace;
  }
  
  public void setFooterNamespace(String s)
  {
    m_footerNamespace= s;
  }
  
  
  /**
   * This method gets the name of a configuration 
   * caching object under which name a configuration
   * would be associated in the cache.
   */
  public String getConfigCacheId()
  {
    return m_configCacheId;
  }
  
  public void setConfigCacheId(String s)
  {
    m_configCacheId = s;
  }

  /**
   * This method gets an URI string address where the 
   * configurator would be return to after a configuration
   * is done.
   */
  public String getReturnURL()
  {
    return m_returnURL;
  }
  
  public void setReturnURL(String s)
  {
    m_returnURL = s;
  }

  /**
   * This method gets an URI string address where the 
   * configurator goes when a configuration is cancelled.
   */
  public String getCancelURL()
  {
  	return m_cancelURL;
  }
  
  public void setCancelURL(String s)
  {
    m_cancelURL = s;
  }
  
  /**
   * This method gets on or off string value pertaining to a
   * given configuration.
   */
  public String getModelReadOnly()
  {
    return m_modelReadOnly;
  }
  
  public void setModelReadOnly(String s)
  {
    m_modelReadOnly = s;
  }
  
  /**
   * This method gets the firing phase of the configurator.
   */
  public String getFiringPhase() 
  {
    return m_firingPhase;
  }
  
  public void setFiringPhase(String s) 
  {
    m_firingPhase = s;
  }
  
  /**
   * This method gets the caller id of the configurator.
   */
  public String getCallerId() 
  {
    return m_callerId;
  }
  
  public void setCallerId(String s) 
  {
    m_callerId = s;
  }  
  
  public String getProductID() 
  {
    return m_productID;
  }
  
  public void setProductID(String s) 
  {
    m_productID = s;
  }  
  
  public String getCurtime() 
  {
    return m_curtime;
  }
  
  public void setCurtime(String s) 
  {
    m_curtime = s;
  }  
  
  public String getUpgrade() 
  {
    return m_upgrade;
  }
  
  public void setUpgrade(String s) 
  {
    m_upgrade = s;
  }  
  
  public String getDoneButton() 
  {
    return m_doneButton;
  }
  
  public void setDoneButton(String s) 
  {
    m_doneButton = s;
  } 
  
  /**
   * Each field backs one getter and setter pair; only the header and footer setters derive other
   * fields from their value.
   */
  private String m_displayHeader, m_displayFooter,
                 m_headerAction, m_footerAction,
                 m_headerNamespace, m_footerNamespace,
                 m_returnURL, m_configCacheId, m_cancelURL, 
                 m_modelReadOnly, m_firingPhase, m_callerId, m_productID,
                 m_curtime, m_upgrade, m_doneButton;
  
}
