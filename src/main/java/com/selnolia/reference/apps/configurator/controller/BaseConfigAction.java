/*
 * Base Struts action for the configurator pages. It keeps the servlet objects and session map that
 * Struts injects, and lazily resolves the UI context from the per-request context holder.
 * setupConfigContext caches the local session and then copies currency, enterprise, organization
 * and customer values into UI session attributes. getXML picks the configuration XML either from
 * the posted text or, for a saved configuration key with no model, from the stored configuration.
 * The navigation-bar setters split one path into namespace and action, and setCustomUIProperties
 * publishes model-driven style names as request attributes.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.opensymphony.xwork2.ActionSupport;
import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.apache.struts2.interceptor.SessionAware;
import org.apache.struts2.util.ServletContextAware;

public class BaseConfigAction extends ActionSupport implements SessionAware,
                       ServletRequestAware, ServletResponseAware,
                       ServletContextAware {
  private static final Logger log = Logger.getLogger(BaseConfigAction.class);

  /**
   * Session attribute key under which the resolved currency is kept; setupPricingAttributes both
   * reads and writes it.
   */
  public static final String YIC_CURRENCY = "YIC_CURRENCY";
  public BaseConfigAction() {

  }

  /**
   * Struts calls the four setters below through the Aware interfaces before the action runs;
   * m_request must be set before setCustomUIProperties or any subclass reads it.
   */
  public void setSession(Map map) {
    m_sessionMap = map;
  }

  public void setServletRequest(HttpServletRequest servletRequest) {
    m_request = servletRequest;
  }

  public void setServletResponse(HttpServletResponse servletResponse) {
      response = servletResponse;
  }
  
  public void setServletContext(ServletContext context) {
    m_servletContext = context;
  }

  /**
   * Caches the UI local session in m_session and logs the context path when a ConfiguratorContext
   * is present, then resolves the pricing attributes; a missing context only skips the log line.
   */
  protected void setupConfigContext() {
    m_session = this.getUIContext().getLocalSession();
    ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();

    if (configContext != null)
      log.info("RequestContextPath = " + configContext.getRequestContextPath());
    setupPricingAttributes();
  }
  
  // 1st Priority - Whats in Action  Currency can only be set by Config so we update session attribute with m_currency
  // 2nd Priority - SWC_EFFECTIVE_CURRENCY from Session Variable
  // 3rd bring in UI User Prefs
  // if Action is set, but its different from session, replace the session value
  protected void setupPricingAttributes() { 
    // A missing session currency is treated as empty so the equals checks below never compare
    // against null; for example, action currency USD with nothing in the session writes USD.
    String currency = (getUIContext().getSession().getAttribute(YIC_CURRENCY) == null)? "": (String)getUIContext().getSession().getAttribute(YIC_CURRENCY);
    if (m_currency != null && m_currency.length() > 0) {
      if (!currency.equals(m_currency))
        getUIContext().getSession().setAttribute(YIC_CURRENCY,m_currency);
    } else {
      String effectiveCurrency = (String) getUIContext().getSession().getAttribute("SWC_EFFECTIVE_CURRENCY");
      if (effectiveCurrency != null && effectiveCurrency.length() > 0) {
        if (!currency.equals(effectiveCurrency))
          getUIContext().getSession().setAttribute(YIC_CURRENCY,effectiveCurrency);
      } else {
        // The user's locale currency fills the session only when neither the action nor
        // SWC_EFFECTIVE_CURRENCY supplies a value and the session has none yet; an existing
        // session currency is otherwise left untouched.
        if (currency.length() == 0) {
          getUIContext().getSession().setAttribute(YIC_CURRENCY,(getUIContext().getUserPreferences().getLocale().getCurrency()));
        }          
      }
    }
    
    // Enterprise code follows the same order as currency but falls back to WCC_STOREFRONT_ID and
    // has no third default, so with neither source the session keeps whatever YIC_ENT_CODE it
    // already had.
    String entCode = (getUIContext().getSession().getAttribute("YIC_ENT_CODE") == null)? "": (String)getUIContext().getSession().getAttribute("YIC_ENT_CODE");
    if (m_enterpriseCode != null && m_enterpriseCode.length() > 0) {
      if (!entCode.equals(m_enterpriseCode)) {
        getUIContext().getSession().setAttribute("YIC_ENT_CODE",m_enterpriseCode);
      }
    } else {
      String enterpriseCode = (String) getUIContext().getSession().getAttribute("WCC_STOREFRONT_ID");
      if (enterpriseCode != null && enterpriseCode.length() > 0) {
        if (!entCode.equals(enterpriseCode)) {
          getUIContext().getSession().setAttribute("YIC_ENT_CODE",enterpriseCode);
        }
      } 
    }    

    String orgCode = (getUIContext().getSession().getAttribute("YIC_ORG_CODE") == null)? "": (String)getUIContext().getSession().getAttribute("YIC_ORG_CODE");
    if (m_organizationCode != null && m_organizationCode.length() > 0) {
      if (!orgCode.equals(m_organizationCode)) {
        getUIContext().getSession().setAttribute("YIC_ORG_CODE",m_organizationCode);
      }
    } else {
      // Organization code uses the same storefront id fallback as the enterprise code, so both can
      // end up holding the same value.
      String organizationCode = (String) getUIContext().getSession().getAttribute("WCC_STOREFRONT_ID");
      if (organizationCode != null && organizationCode.length() > 0) {
        if (!orgCode.equals(organizationCode)) {
          getUIContext().getSession().setAttribute("YIC_ORG_CODE",organizationCode);
        }
      } 
    }       

    String customerId = (getUIContext().getSession().getAttribute("YIC_CUST_ID") == null)? "": (String)getUIContext().getSession().getAttribute("YIC_CUST_ID");
    if (m_customerID != null && m_customerID.length() > 0) {
      if (!customerId.equals(m_customerID)) {
        getUIContext().getSession().setAttribute("YIC_CUST_ID",m_customerID);
      }
    } else {
      // Customer id falls back to WCC_CUSTOMER_ID; as with the others, the attribute is written
      // only when the new value differs from the stored one.
      String sessionCustID = (String) getUIContext().getSession().getAttribute("WCC_CUSTOMER_ID");
      if (sessionCustID != null && sessionCustID.length() > 0) {
        if (!customerId.equals(sessionCustID)) {
          getUIContext().getSession().setAttribute("YIC_CUST_ID",sessionCustID);
        }
      } 
    }
    // The logged values are read back from the session, so they show the outcome of all four
    // resolutions.
    log.info("Currency : EnterpriseCode : OrganizationCode : CustomerId from Context " + 
        getUIContext().getSession().getAttribute("YIC_CURRENCY") + " : " + 
        getUIContext().getSession().getAttribute("YIC_ENT_CODE") + " : " +
        getUIContext().getSession().getAttribute("YIC_ORG_CODE") + " : " + 
        getUIContext().getSession().getAttribute("YIC_CUST_ID"));    }

    /**
     * Linear scan that stops at the first element equal to name, and returns false for an empty
     * list. Each element is cast to String and must be non-null, while a null name simply yields
     * false.
     */
    protected boolean isInList(String name,List list) {
      boolean ret = false;
      for (int i = 0; i < list.size() && !ret; i++) {
        String elemName = (String)list.get(i);
        if (elemName.equals(name)) 
          ret = true;
      }
      return ret;
    }
  
    /**
     * Defaults to the XML posted in configXML. The saved configuration is loaded and serialized
     * instead only when a non-blank configuration key comes with a blank model, so a posted model
     * name keeps the posted XML. For example, key ' K1 ' with no model looks up 'K1' after
     * trimming.
     */
    protected String getXML() throws SelnoliaException  {
      String xml = m_configXML;  // use the XML that the user POSTS in
      try {
        String configKeyString = m_configurationKey;
        String modelString = modelName;
        if (configKeyString != null && configKeyString.trim().length() > 0 && (modelString == null || modelString.trim().length() == 0)) {
          // we dont have a model and we should use a config
          String configurationKey = configKeyString.trim();
          IConfigServiceHelper helper = new ConfigXAPIServiceHelper(); 
          IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
          ILineItemContainer c = helper.getConfigurationDetail(getUIContext(), configurationKey);
          xml = configuredItem.toXML(c,"UTF-8");
        }
      
        return xml;
      } catch (ConfiguredItemException ex) {
        // Failures from the configured item are rethrown wrapped, so callers handle a single
        // exception type.
        throw new SelnoliaException(ex);
      }
    }
  
    protected String m_displayNavBar = null;  
    protected String m_navBarAction = null;
    protected String m_navBarNamespace = null;  

    /**
     * Request-supplied overrides for the session pricing attributes; null or empty means the
     * session values and their fallbacks are used.
     */
    protected String m_currency;
    protected String m_enterpriseCode;
    protected String m_organizationCode;
    protected String m_customerID;  
    protected SCUIContext m_uiContext = null;
    /**
     * Resolved once per action instance from the SCUIContext attribute of the holder's current
     * context, which ConfiguratorInterceptor sets before invoking the action; later calls reuse
     * the cached value.
     */
    public SCUIContext getUIContext() {
      if (m_uiContext == null) {
        IApplicationContext configContext = ContextHolder.get();
        m_uiContext = (SCUIContext) configContext.getAttribute("SCUIContext");
      }
      return m_uiContext;
    }
  
    protected ServletContext m_servletContext = null;
    protected HttpServletRequest m_request = null;
    protected HttpServletResponse response = null;
    protected Map m_sessionMap = null;
    protected SCUILocalSession m_session = null;  
    
    protected String m_configXML;
    protected String m_configurationKey;
  protected String modelName = null;
  
    public String getModel() {
        return modelName;
    }
    
    public void setModel(String name) {
        this.modelName = name;
    }
 
    public String getConfigurationKey() {
      return m_configurationKey;
    }

    public void setConfigurationKey(String key) {
      m_configurationKey = key;
    }

    public String getConfigXML() {
      return m_configXML;
    }
  
    public void setConfigXML(String xml) {
      m_configXML = xml;
    }
    
    public String getCurrency() {
      return m_currency;
    }

      public void setCurrency(String currency) {
        m_currency = currency;
      }  
  
    public String getEnterpriseCode() {
      return m_enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
      m_enterpriseCode = enterpriseCode;
    }      
  
    public String getOrganizationCode() {
      return m_organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
      m_organizationCode = organizationCode;
    }      
  
    public String getCustomerId() {
      return m_customerID;
    }

    public void setCustomerId(String customerId) {
      m_customerID = customerId;
    }  
  
      public String getDisplayNavBar() {
        return m_displayNavBar;
      }

      /**
       * Splits at the last slash, so 'shop/cfg/nav' gives namespace 'shop/cfg' and action 'nav'.
       * With no slash, or one only at index 0 as in '/nav', the whole string becomes the action
       * and the namespace keeps its previous value. The argument must not be null because
       * lastIndexOf is called on it.
       */
      public void setDisplayNavBar(String navbar) {
        m_displayNavBar = navbar;

        int nIndex = m_displayNavBar.lastIndexOf("/");
        if (nIndex > 0)
        {
          setNavBarNamespace(m_displayNavBar.substring(0,nIndex));
          setNavBarAction(m_displayNavBar.substring(nIndex+1));
        } else
          setNavBarAction(navbar);
      }

      public String getNavBarAction() {
        return m_navBarAction;
      }

      public void setNavBarAction(String actionName) {
        m_navBarAction = actionName;
      }

      public String getNavBarNamespace() {
        return m_navBarNamespace;
      }

      public void setNavBarNamespace(String nameSpace) {
        m_navBarNamespace = nameSpace;
      }

  
      /**
       * Each of the four model properties falls back to a default style name when missing or
       * empty. With a null modelBean no lookup happens and all four request attributes are set to
       * null. The property keys must match the model's property names character for character.
       */
      protected void setCustomUIProperties(IModelBean modelBean) {
      String activeTabStyle = null, inactiveTabStyle = null, pageBackgroundStyle = null, tabBackgroundStyle = null;
      if (modelBean != null) {
        activeTabStyle = modelBean.getStringProperty("UI: ACTIVE TAB COLOR");
        if (activeTabStyle == null || activeTabStyle.length() == 0)
          activeTabStyle = "defaultActiveTab";
      
        inactiveTabStyle = modelBean.getStringProperty("UI: INACTIVE TAB COLOR");
        if (inactiveTabStyle == null || inactiveTabStyle.length() == 0)
          inactiveTabStyle = "defaultInactiveTab";
     
        pageBackgroundStyle = modelBean.getStringProperty("UI: PAGE BACKGROUND");
        if (pageBackgroundStyle == null || pageBackgroundStyle.length() == 0)
          pageBackgroundStyle = "defaultPageBG";
      
        tabBackgroundStyle = modelBean.getStringProperty("UI: TAB BACKGORUND");
        if (tabBackgroundStyle == null || tabBackgroundStyle.length() == 0)
          tabBackgroundStyle = "defaultTabBG";
      }
      m_request.setAttribute("activeTab",activeTabStyle);
      m_request.setAttribute("inactiveTab",inactiveTabStyle);
      m_request.setAttribute("pageBackground",pageBackgroundStyle);
      m_request.setAttribute("tabBackground",tabBackgroundStyle);
      
     }
  
}
