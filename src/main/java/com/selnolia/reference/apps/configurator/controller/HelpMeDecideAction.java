/*
 * Prepares the help-me-decide page from a configuration already held in the model cache. execute
 * looks up the cached service document and rules state by model name and cache id, and parses the
 * document into a model bean. When an option class name was supplied, it finds that option class
 * and classifies its control as single, multiple or expand. The two cache getters share the same
 * guard, and each makes its own cache lookup. Request-bound setters fill the fields before execute
 * runs, and the getters expose the results to the page.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IModelCache;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.ModelCacheFactory;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.main.BuildModel;

import java.io.IOException;

import org.apache.log4j.Logger;

public class HelpMeDecideAction extends BaseConfigAction
{
  private static final Logger log = Logger.getLogger(HelpMeDecideAction.class);
  /**
   * Loads the cached service document and state, builds the model and,
   * if an option class is given, determines its control behavior.
   * Always routes to the help me decide page.
   */
  public String execute() throws ConfiguratorException, IOException
  {
    setupConfigContext();
    // A null result means no model name, a missing or empty cache id, or no cache entry; in that
    // case the page is still shown, with no model.
    ServiceDocument svcDoc = getCachedServiceDocument();
    
    if (svcDoc != null)
    {
      // State is loaded only when a service document exists, so getState returns null otherwise.
      currentState = getCachedState();
      
      // Parse the cached service document to build the model
      BuildModel bldModel = new BuildModel();

      try
      {
        // A ConfiguratorException from parsing or from the option class lookup is only logged
        // below. It leaves modelBean, m_currentOC or m_controlBehavior unset, and the action still
        // returns success.
        modelBean = bldModel.parseResponse(svcDoc.toDocument());

        //If we have to navigate directly to the current option class
        if(currentOptionClass != null)
        {
          m_currentOC = (IOptionClassBean)modelBean.getObject(currentOptionClass);        

          String ocType = OptionClassControls.getControlBehavior(m_currentOC.getControlName());

          // Matching is by substring, in this order. A behavior string containing both "single"
          // and "multiple" yields "single", and one containing neither falls back to "expand".
          if(ocType.indexOf("single") >= 0)
            m_controlBehavior = "single";
          else if(ocType.indexOf("multiple") >= 0)
            m_controlBehavior = "multiple";
          else
            m_controlBehavior = "expand";
        }
      }
      catch(ConfiguratorException e)
      {
        log.error(e.getMessage(),e);
      }
    }
    else
    {
      log.error("Service document is null, cannot display current option class");
    }
    
    // The control URL and the result are set on every path, including a missing document and a
    // logged parse failure.
    controlURL = "/sic/configurator/HelpMeDecide.jsp";
    
    return "success";
  }
  
  protected ServiceDocument getCachedServiceDocument()
  {	  
    ServiceDocument svcDoc = null;
    // For example, a null model name or a cache id of "" skips the factory lookup and returns
    // null.
    if ((modelName != null) && (configCacheID != null) && (configCacheID.length() > 0)) 
    {
      IModelCache modelCache = ModelCacheFactory.get(configCacheID, modelName);
      if (modelCache != null ) 
      {
        svcDoc = modelCache.getServiceDocument();
      }      
    }
		
    return svcDoc;
  }
  
  protected IState getCachedState()
  {	  
    IState currentState = null;
    if ((modelName != null) && (configCacheID != null) && (configCacheID.length() > 0)) 
    {
      // Repeats the factory lookup made for the service document; with the same model name and
      // cache id, both calls ask the factory with the same keys.
      IModelCache modelCache = ModelCacheFactory.get(configCacheID, modelName);
      if (modelCache != null ) 
      {
        currentState = modelCache.getState();
      }      
    }
		
    return currentState;
  }
  
  @Override
  public String getModel()
  {
    return modelName;
  }
  
  @Override
  public void setModel(String newModelName)
  {
    modelName = newModelName;
  }
  
  public String getJsonString() 
  {	 
	  return jsonString; 
  }
  
  public void setJsonString(String jsString) 
  {
	  jsonString = jsString;
  }
  
  public String getTabname()
  {
    return currentTab;
  }
  
  public void setTabname(String tabName)
  {
    currentTab = tabName;
  }
  
  /**
   * The ocName property reads and writes currentOptionClass, which execute uses to choose the
   * option class to classify.
   */
  public String getOcName()
  {
    return currentOptionClass;
  }
  
  public void setOcName(String ocName)
  {
    currentOptionClass = ocName;
  }
  
  /**
   * Returns the URL of the control to be included by this action.
   */
  public String getControlURL()
  {
    return controlURL;
  }
  
  public void setControlURL(String control)
  {
    controlURL = control;
  }
  
  public String getConfigCacheId()
  {
    return configCacheID;
  }
  
  public void setConfigCacheId(String id)
  {
    configCacheID = id;
  }
  
	public void setCmd(String cmd) {m_cmd = cmd;}
	
	public void setMessageFlag(String messageFlag) {m_messageFlag = messageFlag;}

	public void setItemPath(String itemPath) {m_itemPath = itemPath;}

	public void setItemQty(String itemQty) {m_itemQty = itemQty;}

	public void setItemValue(String itemValue) {m_itemValue = itemValue;}
	
	public void setMultiSelect(String multiSelect) {m_multiSelect = multiSelect;}

	public void setRemovePick(String removePick) {m_removePick = removePick;}
	
	public void set_dc(String _dc) {m_dc = _dc;}

	
	public IOptionClassBean getControl()
	{
		return m_currentOC;
	}
	
	public void setControl(IOptionClassBean newOc)
	{
		m_currentOC = newOc;
	}
	
	/**
	 * Null until execute classifies an option class; after that it is "single", "multiple" or
	 * "expand", unless it is set directly.
	 */
	public String getControlBehavior()
	{
		return m_controlBehavior;
	}
	
	public void setControlBehavior(String newControlBe)
	{
		m_controlBehavior = newControlBe;
	}
	
	
	public IState getState()
	{
		return currentState;
	}
	
	/**
	 * Set by execute from the model bean, or directly through setControl.
	 */
	private IOptionClassBean m_currentOC=null;
	//This is for checking whether the current control is single, multiple or expand.
	private String m_controlBehavior;
	
  private String jsonString;
  private String modelName;
  private String currentTab;
  private String currentOptionClass;
  private String controlURL;
  private String configCacheID;
  private IModelBean modelBean;
  /**
   * Filled by execute from the cache only when a service document was found, and read back through
   * getState.
   */
  private IState currentState;
  private String m_cmd, m_messageFlag,m_itemPath, m_itemQty, m_itemValue, m_multiSelect, m_removePick;
  private String m_dc;
}
