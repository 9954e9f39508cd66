// Stand-in for the configurator engine API.
package com.selnolia.api.context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/** The context of one configurator request; context attributes are application-wide. */
public class ConfiguratorContext implements IApplicationContext {
	private static final Map<String,Object> contextAttributes = new ConcurrentHashMap<String,Object>();
	private static ServletContext servletContext;

	private Map parameterMap;
	private Map sessionMap;
	private Locale locale;
	private Map<String,Object> attributes = new HashMap<String,Object>();
	private String requestContextPath;
	private String sessionId;
	private Properties properties;

	public ConfiguratorContext(Map parameterMap, Map sessionMap, Locale locale, Object user) {
		this.parameterMap = parameterMap;
		this.sessionMap = sessionMap;
		this.locale = locale;
	}

	public static void setServletContext(ServletContext context) { servletContext = context; }
	public static ServletContext getServletContext() { return servletContext; }

	public Object getAttribute(String name) { return attributes.get(name); }
	public void setAttribute(String name, Object value) { attributes.put(name, value); }

	public Object getContextAttribute(String name) { return contextAttributes.get(name); }
	public void setContextAttribute(String name, Object value) {
		if (value == null)
			contextAttributes.remove(name);
		else
			contextAttributes.put(name, value);
	}

	public String getRequestContextPath() { return requestContextPath; }
	public void setRequestContextPath(String path) { requestContextPath = path; }
	public void setSessionId(String id) { sessionId = id; }
	public Properties getProperties() { return properties; }
	public void setProperties(Properties props) { properties = props; }
	public Locale getCurrentLocale() { return locale; }
	public Map getParameterMap() { return parameterMap; }
}
