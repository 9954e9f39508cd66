// Stand-in for the configurator engine: base of the start-up servlet; sets the engine up for the web application.
package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public abstract class BaseInitializationServlet extends HttpServlet {
	private static final Logger log = Logger.getLogger(BaseInitializationServlet.class);

	protected BaseInitializationServlet() {
	}

	/** Engine set-up: makes the servlet context known to the configurator context. */
	protected void initializeConfigurator(ServletConfig config, ServletContext context) throws ServletException {
		ConfiguratorContext.setServletContext(context);
		log.info("Configurator initialized for " + (context == null ? "(no servlet context)" : context.getContextPath())
				+ " by servlet " + (config == null ? "?" : config.getServletName()));
	}

	/** Called for a request once the application is initialized. */
	public abstract void doInit(HttpServletRequest request);
}
