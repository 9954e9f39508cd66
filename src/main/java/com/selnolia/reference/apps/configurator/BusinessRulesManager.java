/*
 * Loads the configurator properties for the current HTTP request. The directory comes from the
 * business rules held by ConfigXAPIServiceHelper for the UI context. The loaded Properties object
 * is cached on the request so that later calls in the same request reuse it.
 */
package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class BusinessRulesManager
{

	/**
	 * Looks up the "SCUIContext" attribute on the application context returned by ContextHolder.
	 */
	public static SCUIContext getUIContext(){
		IApplicationContext appContext= ContextHolder.get();
		SCUIContext uiContext = ( SCUIContext )appContext.getAttribute( "SCUIContext" );
		return uiContext;
	}
	
	public static Properties getRules( ServletContext context, HttpServletRequest request)
	{
		Properties ret = null;
		// The assignment inside the condition returns the cached request attribute when one
		// exists, so the helper and the file are not consulted again.
		if ((ret = (Properties) request.getAttribute("bizRuleProps")) == null) {
			IConfigServiceHelper helper = new ConfigXAPIServiceHelper();
			Properties props = helper.getBusinessRules(getUIContext());
			// If the rules lack YIC_PROPERTY_FILES, the directory defaults to
			// "/configurator/properties".
			File testFile = new File(
					props.getProperty("YIC_PROPERTY_FILES",
							"/configurator/properties"),
					"configurator.properties");
			// A configurator.properties file in that directory takes precedence over the classpath
			// copy. try-with-resources closes whichever stream opens.
			try (InputStream is = (testFile.exists()) ? new FileInputStream(testFile)
						: BusinessRulesManager.class.getResourceAsStream("/configurator/configurator.properties")) {
				// If the classpath resource is absent, the stream is null and null is returned.
				// Nothing is cached, so the next call in this request tries again.
				if (is != null) {
					ret = new Properties();
					ret.load(is);
					request.setAttribute("bizRuleProps", ret);
				}
			} catch (IOException ex) {
				throw new IllegalStateException("Cannot read the configurator properties", ex);
			}
		}
		return ret;
	}
}
