/*
 * Copies the locale held in the session under "YFC_LOCALE" into the session attribute
 * "WW_TRANS_I18N_LOCALE" on each HTTP request, then passes the request down the chain. The session
 * is reached through the SCUIContext that SCUIContextHelper returns for the request and response.
 */
package com.obbenor.sic.servlet;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SICLocaleSettingFilter implements Filter {
	private static final Logger log = Logger.getLogger(SICLocaleSettingFilter.class);
	
	public void init(FilterConfig config) throws ServletException {}
	
	/*
	 * Copies the YFC locale from the session into the session attribute used for translations.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (log.isDebugEnabled()) 
			log.debug(" > SICLocaleSettingFilter");
		
		try {
			
			// A request that is not HTTP skips the copy but still reaches the chain below.
			if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
				SCUIContext scuiCtx 		= SCUIContextHelper.getUIContext((HttpServletRequest)request, (HttpServletResponse) response);
				YFCLocale   localeObj		= (YFCLocale)scuiCtx.getRequest().getSession().getAttribute("YFC_LOCALE");
				Locale 		locale			= null;
				if (localeObj != null) {
					log.debug("YFCLocale code=" + localeObj.getLocaleCode());
					locale = localeObj.getLocale();
				}
				
				// When the session has no YFCLocale, or it yields no Locale, the translation
				// attribute is neither set nor cleared, so any value from an earlier request
				// stays.
				if (locale != null) {
					log.debug("Adding to the session locale=" + locale);
					scuiCtx.getRequest().getSession().setAttribute("WW_TRANS_I18N_LOCALE", locale);
				}
			}

			// Runs after the copy so later filters and pages read the updated locale.
			chain.doFilter(request, response);
			
		} finally {
			// The exit log sits in finally so it is written even when the chain throws.
			if (log.isDebugEnabled()) 
				log.debug(" < SICLocaleSettingFilter");
		}
	}
	
	@Override
	public void destroy() {}
	
	
}
