// Stand-in for the vendor UI framework: SCUIRequestValidationFilter (validates every request parameter; a failure answers 400).
package com.obbenor.ui.web.framework.filters;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIURIContextRuleResolverAdapter;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;

import java.io.IOException;
import java.util.Enumeration;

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
 * Init param "RuleResolverAdapter": the class (a SCUIURIContextRuleResolverAdapter) that picks each
 * parameter's value rules; the base adapter when absent. Each parameter name is checked against the
 * "HTTPParameterName" rules and each of its values against the adapter's rules. Rules come from
 * SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext)).
 */
public class SCUIRequestValidationFilter implements Filter {

	public static final String ADAPTER_PARAM = "RuleResolverAdapter";
	private static final Logger log = Logger.getLogger(SCUIRequestValidationFilter.class);

	private SCUIURIContextRuleResolverAdapter adapter;
	private String appId;

	public void init(FilterConfig config) throws ServletException {
		appId = SCUIWebValidationUtils.getApplicationID(config.getServletContext());
		String adapterClass = config.getInitParameter(ADAPTER_PARAM);
		if (adapterClass == null || adapterClass.trim().length() == 0) {
			adapter = new SCUIURIContextRuleResolverAdapter();
			return;
		}
		try {
			adapter = (SCUIURIContextRuleResolverAdapter) Class.forName(adapterClass.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ServletException("Cannot create rule resolver adapter " + adapterClass, e);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
			chain.doFilter(req, resp);
			return;
		}
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		try {
			validateParameters(request, response);
		} catch (SCValidationException e) {
			log.warn("Request refused: " + e.getLogMessage());
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getUserMessage());
			return;
		}
		chain.doFilter(req, resp);
	}

	private void validateParameters(HttpServletRequest request, HttpServletResponse response) throws SCValidationException {
		SCValidator validator = SCValidator.getInstanceFor(appId);
		SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(appId);
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			helper.getValid("HTTP parameter name", name, null, "HTTPParameterName", request, response);
			String context = "HTTP parameter value (Name:" + name + ")";
			for (ISCValidationRule rule : adapter.getValidationRules(name, validator, request, response)) {
				for (String value : request.getParameterValues(name)) {
					SCUIWebValidationHelper.validate(rule, appId, context, value, request, response);
				}
			}
		}
	}

	public void destroy() {
	}
}
