package com.obbenor.sic.servlet;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This filter will be used to put some parameters passed in specific pages in the context so other pages can be aware of this parameters. 
 * 
 *  It expects parameter in web.xml - Parameters
 *  
 * 
 */
public class 	ContextTrackingFilter implements Filter {
	
	public static final String EXT_PARAM_NAME	= "Parameters";
	private static final Logger log = Logger.getLogger(ContextTrackingFilter.class);
	
	private ArrayList<String> 	extParams 			= new ArrayList<String>();
	private boolean 			paramsToProcess 	= false; 
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		//noop
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (log.isDebugEnabled())
			log.debug("******** > doFilter");
		
		// When init found no parameter names, or the request or response is not HTTP, the request
		// passes straight through. The casts further down rely on this check.
		if (!paramsToProcess || !(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			//if the request is not HTTP or we don't have parameters to take from the request, 
			//just do nothing ...
			chain.doFilter(request, response);
			return;
		}
		
		if (log.isDebugEnabled()) 
			log.debug("requestURL=" + ((HttpServletRequest)request).getRequestURL());
			
		
		//check if we have params. to add to the context
		for ( String param : extParams ) {
			// Parameters are copied before chain.doFilter, so later filters and the target page
			// see them in the context.
			addParamToContext(param, (HttpServletRequest)request, (HttpServletResponse) response);
		}
		
		chain.doFilter(request, response);
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig fconf) throws ServletException {
		if (log.isDebugEnabled())
			log.debug("> init");

		if (fconf == null) {
			log.warn("No filter config!");
			return;
		}
		
		// first, let's read the list of required parameters from the config.
		String paramValue = fconf.getInitParameter(EXT_PARAM_NAME);
		if (log.isDebugEnabled()) 
			log.debug("InitParameter - " + EXT_PARAM_NAME + "=" + paramValue);				
		
		if (paramValue != null && paramValue.length() > 0) { 
			//we have value(s) for the param, 
			//we need to add all of them to the list (if there are more than one, they will be separated by a comma)
			//note: we'll ignore spaces around 
			
			StringTokenizer st = new StringTokenizer(paramValue, ",", false);
			
			while (st.hasMoreTokens()) {
				// Tokens are trimmed and empty ones dropped, so "a, ,b," gives [a, b]. Duplicates
				// are kept and copied once each per request.
				String param = st.nextToken().trim();
				if (param.length() > 0) {
					if (log.isDebugEnabled()) 
						log.debug("adding parameter [" + param + "] to the list");
					
					extParams.add(param);
				}
			}
		}
		
		// paramsToProcess stays false when the config is null or lists no names, which makes
		// doFilter a plain pass-through.
		if (extParams.size() > 0) {
			paramsToProcess = true;
		}

	}

	
	/**
	 * Copies one request parameter into the transaction data map of the UI context, overwriting
	 * any earlier value under that key. An absent parameter leaves the map untouched, but an empty
	 * string is still copied. A missing context or map only logs a warning, and the request still
	 * proceeds.
	 */
	private void addParamToContext(String param, HttpServletRequest request, HttpServletResponse response) {

		String paramVal = request.getParameter(param);
		if (paramVal == null) {
			if (log.isDebugEnabled())
				log.debug("Request doesn't contain the parameter '" + param + "' - skipping ...");
			
			return;
		}
		
		SCUIContext scuiCtx = SCUIContextHelper.getUIContext(request, response);
		if (scuiCtx != null) {
			Map ctxDataMap = scuiCtx.getTransactionDataMap();
			
			if (ctxDataMap != null) {
				ctxDataMap.put(param, paramVal);
			} else {
				log.warn("Can't add parameter '" + param + "' to the context - [scuiCtx.getTransactionDataMap() returned null!]");
			}
		} else {
			log.warn("Can't add parameter '" + param + "' to the context - [No SCUIContext]");
		}
	}

}
