/*
 * Resolves the theme stylesheet and script URLs for the current UI context. For CSS it first
 * returns a non-empty URL already cached under SIC_THEME_CSS in the local session. Otherwise it
 * starts from the default under the request context path and reads the theme id from the main
 * session. If a themed file exists in the servlet context it uses that file, and it then caches
 * the result. The JS URL is built the same way from the theme folder and stored under
 * SIC_THEME_JS.
 */
package com.selnolia.api.apps.appUtils.util;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.util.YFCCommon;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ContextUtils {
	private static final String SIC_THEME_CSS ="SIC_THEME_CSS";
	private static final String SIC_THEME_JS ="SIC_THEME_JS";
    private static final String DEFAULT_THEME_CSS = "/swc/css/theme/theme-1.css";
    private static final String DEFAULT_THEME_JS  = "/swc/js/theme/theme-1/theme.js";
	
	/**
	 * The theme id is read from the main session, while the resolved URLs are cached in the local
	 * session.
	 */
	private static final String SF_THEME_ID = "WCC_CURR_SF_THEME_ID";
	private static final Logger log = Logger.getLogger(ContextUtils.class);
	
	public static SCUIContext getSCUIContext(HttpServletRequest request, HttpServletResponse response){
		SCUIContext scuiCtx = SCUIContextHelper.getUIContext(request, response);
		return scuiCtx;
	}
	
	/**
	 * Returns "" when the context is null, but null when the session lacks the attribute, so
	 * callers test both null and length.
	 */
	private static String getSFTheme(SCUIContext uiCtx){
		String sfTheme = "";
		if(uiCtx != null){
		     sfTheme = (String) uiCtx.getSession().getAttribute(SF_THEME_ID);
		
		}
		return sfTheme;
	}
	public static String getSFThemeCSSURL(HttpServletRequest request, HttpServletResponse response){
		return getSFThemeCSSURL(getSCUIContext(request, response));
	}
    
	
	/**
	 * A null context yields a bare placeholder file name rather than a context-relative URL.
	 */
	public static String getSFThemeCSSURL(SCUIContext uiCtx) {
		if (uiCtx == null) {
			return "dummy.css";
		} else {
		     String cssThemeURL =(String) uiCtx.getLocalSession().getAttribute(SIC_THEME_CSS);
		     // A cached URL short-circuits the lookup, so a theme change later in the same local
		     // session is not picked up here.
		     if(!YFCCommon.isVoid(cssThemeURL)){
		    	 if(log.isDebugEnabled()){
		    		 log.debug("Found theme CSS URL in the context="+cssThemeURL);
		    	 }
		    	 return cssThemeURL;
		     }
			 // The default is assigned first, so a missing theme id or a missing themed file still
			 // leaves a usable URL.
			 cssThemeURL = uiCtx.getRequest().getContextPath() + DEFAULT_THEME_CSS;
			
			String theme = getSFTheme(uiCtx);
			String themeCSS = null;
			
			ServletContext servletCtx = uiCtx.getServletContext();
			if (servletCtx != null && theme != null && theme.length() > 0) {
				// With context path "/sic" and theme "blue", this checks
				// "/swc/css/theme/blue/theme-1.css" and, if it exists, returns
				// "/sic/swc/css/theme/blue/theme-1.css".
				themeCSS = "/swc/css/theme/" + theme +"/theme-1.css";
				if (isThereAResource(servletCtx, themeCSS)) {
					cssThemeURL = uiCtx.getRequest().getContextPath() + themeCSS;
				} else {
					log.warn("Theme css " + themeCSS + " not found - using default...");
				}
			}

			uiCtx.getLocalSession().setAttribute(SIC_THEME_CSS, cssThemeURL);
			
			return cssThemeURL;
		}
	}
	
	public static String getSFThemeJSURL(HttpServletRequest request, HttpServletResponse response){
		return getSFThemeJSURL(getSCUIContext(request, response));
	}
	
	
	public static String getSFThemeJSURL(SCUIContext uiCtx) {
		if (uiCtx == null) {
			return "dummy.js";
		} else {
		     String jsThemeURL =(String)uiCtx.getLocalSession().getAttribute(SIC_THEME_JS);
		     if(!YFCCommon.isVoid(jsThemeURL)){
		    	 if(log.isDebugEnabled()){
		    		 log.debug("Found theme JS URL in the context="+jsThemeURL);
		    	 }
		     }
		     jsThemeURL =  uiCtx.getRequest().getContextPath() + DEFAULT_THEME_JS;

			String theme = getSFTheme(uiCtx);
			String themeJS = null;
			
			ServletContext servletCtx = uiCtx.getServletContext();
			if (servletCtx != null && theme != null && theme.length() > 0) {
				// With theme "blue" the candidate is "/swc/js/theme/blue/theme.js", prefixed with
				// the context path when found.
				themeJS = "/swc/js/theme/" + theme + "/theme.js";
				if (isThereAResource(servletCtx, themeJS)) {
					jsThemeURL = uiCtx.getRequest().getContextPath() + themeJS;
				} else {
					log.warn("Theme js " + themeJS + " not found - using default...");
				}
			}
			uiCtx.getLocalSession().setAttribute(SIC_THEME_JS,jsThemeURL);
			return jsThemeURL;
		}
	}	
	/**
	 * ServletContext.getResource returns null when nothing is mapped at the path, which must start
	 * with "/". A MalformedURLException is logged and also reported as absent.
	 */
	private static boolean isThereAResource(ServletContext servletCtx, String resourceName){
		try {
			URL url = servletCtx.getResource(resourceName);
			if(log.isDebugEnabled()){
			   log.debug("isThereAResource: resource= "+resourceName +"URL=["+url +"]");
			}
			if(url == null){
				return false;
			}else{
				return true;
			}
		} catch (MalformedURLException e) {
            log.error("Error looking for resouce=" + resourceName );
            e.printStackTrace();
		}
		return false;
	}
	
	
}
