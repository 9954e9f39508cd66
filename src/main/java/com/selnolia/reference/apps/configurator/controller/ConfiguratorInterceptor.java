package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.apps.configurator.ConfigXAPIPricingAdapter;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.reference.apps.configurator.BusinessRulesManager;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.yantra.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The ConfiguratorInterceptor is responsible for:
 * <ul>
 * <li> extracting the locale and storing this into the Session.
 * <li> initializing the context & the component during the first request.
 * <li>making the parameters available to the configXAPI in case of a configurator request.
 * </ul>
 *
 */
public class ConfiguratorInterceptor implements Interceptor {
    private static final String I18N_LOCALE_ATTRIBUTE = "WW_TRANS_I18N_LOCALE";
    private static final Logger log =
        Logger.getLogger(ConfiguratorInterceptor.class);
    /**
     * Static lock shared by every interceptor instance. The synchronized method alone would only
     * serialize calls on one instance.
     */
    private static Object semaphore = new String("holder");
    private static boolean m_initialized = false;

    public ConfiguratorInterceptor() {
        super();
    }
  
    public void destroy() {
    }

    public void init() {
    }
    
    public static SCUIContext getUIContext() {
      IApplicationContext configContext = ContextHolder.get();
      SCUIContext uiContext = (SCUIContext)configContext.getAttribute("SCUIContext");
      return uiContext;
    }
    
    
  /**
   * Loads the business rules into the context only while MODEL_REPOSITORY is unset. Any failure is
   * logged and swallowed, so the action still runs, and a later request tries again if the
   * attribute stayed unset.
   */
  protected synchronized void checkInit(ConfiguratorContext configContext)  {
    try {
      synchronized (semaphore) {        
          SCUIContext uiContext = (SCUIContext)configContext.getAttribute("SCUIContext");
          IConfigServiceHelper helper = new ConfigXAPIServiceHelper();
          if (configContext.getContextAttribute("MODEL_REPOSITORY") == null) {
            Properties props = helper.getBusinessRules(uiContext);
            configContext.setContextAttribute("MODEL_REPOSITORY",props.getProperty("MODEL_REPOSITORY"));
            configContext.setContextAttribute("YIC_PROPERTY_FILES",props.getProperty("YIC_PROPERTY_FILES"));
          configContext.setContextAttribute("RULE_LOCATION",props.getProperty("RULE_LOCATION"));
          }
      }
    } catch (Exception e) {
      log.error("Error initializing", e);
    }
  }
    
    
    /**
     * Gets all information from the SCUIContext and sets up the ConfiguratorContext for the action.
     */
    public String intercept(ActionInvocation actionInvocation) throws Exception {
        // Start time for the duration logged in the finally block.
        long tm = System.currentTimeMillis();
        log.info("> ConfiguratorInterceptor.intercept");

        ActionContext actionContext = actionInvocation.getInvocationContext();
        ServletContext context =
            (ServletContext)actionContext.get("com.opensymphony.xwork2.dispatcher.ServletContext");
        HttpServletRequest request =
            (HttpServletRequest)actionContext.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        HttpServletResponse response =
            (HttpServletResponse)actionContext.get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");

        // Get the UI context & local session information from HttpServletRequest/Response.
        SCUIContext uiContext =
            SCUIContextHelper.getUIContext(request, response);
        SCUILocalSession localSession = uiContext.getLocalSession();
        // One map per local session, created on first use. Handing it to every ConfiguratorContext
        // lets configurator state carry across requests.
        Map sessionMap = (Map)localSession.getAttribute("sessionMap");
        if (sessionMap == null) {
            sessionMap = new HashMap();
            localSession.setAttribute("sessionMap", sessionMap);
        }

        /* Extract the locale from the user preferences */
        Locale loc = null;
        SCUIUserPreferences userpref = uiContext.getUserPreferences();
        if (userpref != null) {
            // The user's preferred locale wins. The JVM default is used only when there are no
            // preferences.
            loc = userpref.getLocale().getJLocale();
        } else {
            loc = Locale.getDefault();
        }

        /* Store the locale in the session */
        if (loc != null) {
            updateLocaleInSession(uiContext, loc);
        }
        
        // A fresh ConfiguratorContext is made for each request, wrapping that request's parameters
        // and the shared session map.
        ConfiguratorContext configContext =
            new ConfiguratorContext(request.getParameterMap(), sessionMap,
                                    loc, null);

       configContext.setRequestContextPath(request.getContextPath());
       ConfiguratorContext.setServletContext(request.getSession().getServletContext());

        configContext.setSessionId(request.getSession().getId());

        configContext.setAttribute("SCUIContext",uiContext);
        /* Save the FunctionHandler list in the ConfiguratorContext. */
        configContext.setContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers", ConfiguratorInitManager.getInstance().getFunctionHandlers());

        // Must come before the action runs, because actions read the UI context back out of
        // ContextHolder.
        ContextHolder.set(configContext);
        
        // set up the entity Pricing Adapter
        configContext.setAttribute("IPricingAdapter",new ConfigXAPIPricingAdapter());
        
        String result = "none";
        try {
          // Rules are set before checkInit and the action so that both can see them.
          Properties props = BusinessRulesManager.getRules(context, request);
          configContext.setProperties(props);
          checkInit(configContext);
          log.info("ActionInvocation");
          result = actionInvocation.invoke();
        } finally {
          // Runs even when the action throws, so the duration is always logged.
          tm = System.currentTimeMillis() - tm;
          log.info("< ConfiguratorInterceptor.intercept -- took " + tm + "ms.");
        }
        return result;
    }

    /* Check if Locale is already set in session
     * Check if the new locale and in session locale are same
     * If session locale is null or if both are not same, store the new locale in the session
     */
    protected void updateLocaleInSession(SCUIContext uiContext, Locale loc) {
        // Locales are compared by their string form, and the session is written only when that
        // form changes.
        Locale locInSession = (Locale)uiContext.getRequest().getSession().getAttribute(I18N_LOCALE_ATTRIBUTE);
        if (locInSession == null ||
            (!locInSession.toString().equals(loc.toString()))) {
            uiContext.getRequest().getSession().setAttribute(I18N_LOCALE_ATTRIBUTE,
                                                             loc);
        }
    }

   /* Creates a locale from the given code and stores it in the session and the user preferences.
     */
    protected Locale setLocale(SCUIContext uiContext, String localeCode) {
        // An unknown code is logged and gives null, leaving the session and preferences untouched.
        // Otherwise the session attributes and the user preferences all get the same locale.
        YFCLocale yfcLoc = YFCLocale.getYFCLocale(localeCode);
        if (yfcLoc == null) {
            log.error("Can't create locale for [" + localeCode + "]");
            return null;
        }
        uiContext.getRequest().getSession().setAttribute("YFC_LOCALE",
                                                         yfcLoc);
        uiContext.getRequest().getSession().setAttribute("WW_TRANS_I18N_LOCALE",
                                                         yfcLoc.getLocale());

        SCUILocale scuiLoc = new SCUILocale(yfcLoc);
        SCUIUserPreferences userprefs = uiContext.getUserPreferences();
        userprefs.setLocale(scuiLoc);
        uiContext.setUserPreferences(userprefs);
        return yfcLoc.getLocale();
    }
    
}
