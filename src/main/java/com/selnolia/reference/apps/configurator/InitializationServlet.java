package com.selnolia.reference.apps.configurator;

import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.apps.configurator.util.BaseInitializationServlet;
import com.selnolia.security.xss.SICValidationRulesInjector;
import com.obbenor.sic.servlet.AbstractResourceVisitor;
import com.obbenor.sic.servlet.ServletContextResourceVisitor;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This servlet is responsible for initializing the startup sequence in the
 * configurator.
 */
public class InitializationServlet extends BaseInitializationServlet {
	private final static Logger log = Logger
			.getLogger(InitializationServlet.class);

	// Implemented method from base class.
	public void doInit(HttpServletRequest req) {

	}

	// Do all the heavy lifting in this method.
	private synchronized void initialize(ServletConfig config) {
		// Failures here are only logged, so the servlet still starts. Mashups load before
		// validation rules, and an exception in the first step skips the second.
		try {
			// Load the mashup xml files' map.
			loadMashupXmls("/mashupxmls/sic/", config.getServletContext());

			// Loads all the validation rules.
			loadValidtionRules(config);
		} catch (Exception e) {
			log.error("Error initializing", e);
		}
	}

	/**
	 * Builds a new injector from the servlet config on every call and loads all of its rules.
	 */
	private void loadValidtionRules(ServletConfig config) {
		SICValidationRulesInjector ruleInjector = new SICValidationRulesInjector(
				config);
		ruleInjector.loadAll();
	}

	/**
	 * This method is called once when the servlet is loaded. Do all common
	 * configuration operations in this method
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Do base class init stuff
		super.init(config);

		// Stored before initializeConfigurator runs so it is available during configurator setup.
		m_context = config.getServletContext();

		// Do configurator basic init stuff
		initializeConfigurator(config, m_context);

		// Each init parameter falls back to a default file name when it is absent.
		String ehcache = config.getInitParameter("EhCache") == null ? "EhCache.xml"
				: config.getInitParameter("EhCache");
		String cachetypes = config.getInitParameter("CacheTypes") == null ? "cacheTypes.properties"
				: config.getInitParameter("CacheTypes");
		String mapName = config.getInitParameter("ObjectMap") == null ? "ObjectMap.properties"
				: config.getInitParameter("ObjectMap");
		String functionHandler = config.getInitParameter("FunctionHandler") == null ? "functionHandlers.properties"
				: config.getInitParameter("FunctionHandler");

		//
		// Initialize the cache manager for the object manager
		//
		try {

			// Unlike initialize, a failure here aborts servlet startup. The cause is printed but
			// not attached to the ServletException.
			ConfiguratorInitManager.getInstance().init(mapName, ehcache, cachetypes, functionHandler);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException("Could not initialize using ConfiguratorInitManager");
		}

		// Load additional resources in our multi-thread safe method.
		initialize(config);
	}

	/**
	 * Hook for an additional initialization manager.
	 */
	protected void initInitManager(ServletConfig config) throws Exception {

	}

	/**
	 * Process the HTTP Get request
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST share one handler.
		dispatch(request, response);
	}

	/**
	 * Process the HTTP Post request
	 */
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		dispatch(request, response);
	}

	/**
	 * Override this method for all Gets and Posts.
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void dispatch(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Obtains the writer but writes nothing, so responses have an empty body unless a subclass
		// overrides this.
		response.getWriter();
	}

	/**
	 * Process a HTTP "Head" request.
	 */
	public void doHead(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// HEAD is answered by the GET path.
		doGet(request, response);
	}

	private ServletContext m_context = null;

	private static boolean m_initialized = false;

	private static Object semaphore = new String("holder");

	private void loadMashupXmls(String dirPath, ServletContext context) {
		// Subdirectories of dirPath are walked as well.
		boolean recursive = true;
		AbstractResourceVisitor visitor = new ServletContextResourceVisitor(
				context, recursive);
		visitor.walkDir(dirPath);
	}

}
