// Stand-in for the configurator engine: start-up of the engine (object map, caches, function handlers).
package com.selnolia.apps.configurator.initializer;

import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.objmgr.OMWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfiguratorInitManager {
	private static final Logger log = Logger.getLogger(ConfiguratorInitManager.class);
	private static final ConfiguratorInitManager instance = new ConfiguratorInitManager();

	private volatile Map<String,IExpansionHandler> functionHandlers = Collections.emptyMap();

	private ConfiguratorInitManager() {
	}

	public static ConfiguratorInitManager getInstance() {
		return instance;
	}

	/**
	 * objectMap: interface -> implementation (classpath properties); ehCache: Ehcache configuration; cacheTypes: cache
	 * name -> description (each must exist in the Ehcache configuration); functionHandlers: function name ->
	 * IExpansionHandler class. All are classpath resource names.
	 */
	public synchronized void init(String objectMap, String ehCache, String cacheTypes, String functionHandlers)
			throws Exception {
		OMWrapper.init(objectMap);
		log.info("Object map loaded from " + objectMap);

		CacheFactory.init(ehCache);
		Properties caches = load(cacheTypes);
		for (String name : caches.stringPropertyNames()) {
			if (CacheFactory.getCache(name) == null)
				log.warn("Cache " + name + " (" + caches.getProperty(name) + ") is not configured in " + ehCache);
			else
				log.info("Cache " + name + " ready: " + caches.getProperty(name));
		}

		Map<String,IExpansionHandler> handlers = new LinkedHashMap<String,IExpansionHandler>();
		Properties names = load(functionHandlers);
		for (String name : names.stringPropertyNames()) {
			String className = names.getProperty(name).trim();
			Object handler = Class.forName(className).getDeclaredConstructor().newInstance();
			if (!(handler instanceof IExpansionHandler))
				throw new IllegalArgumentException(className + " (function " + name + ") is not an IExpansionHandler");
			handlers.put(name.trim(), (IExpansionHandler) handler);
		}
		this.functionHandlers = Collections.unmodifiableMap(handlers);
		log.info("Function handlers: " + handlers.keySet());
	}

	/** Function name -> IExpansionHandler. */
	public Map<String,IExpansionHandler> getFunctionHandlers() {
		return functionHandlers;
	}

	private static Properties load(String resource) throws IOException {
		Properties props = new Properties();
		if (resource == null)
			return props;
		InputStream in = ConfiguratorInitManager.class.getResourceAsStream("/" + resource);
		if (in == null) {
			log.warn("Resource not found on the classpath: " + resource);
			return props;
		}
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}
}
