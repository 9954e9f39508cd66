// Stand-in for the configurator engine: configurator settings (business rules of the request, else configurator.properties).
package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigUtils {
	private static final Logger log = Logger.getLogger(ConfigUtils.class);
	public static final String DEFAULT_PROPERTIES = "/configurator/configurator.properties";
	private static Properties defaults;

	/**
	 * The setting from the current request's ConfiguratorContext properties (the business rules), else from
	 * classpath /configurator/configurator.properties, else defaultValue.
	 */
	public static String getProperty(String key, String defaultValue) {
		IApplicationContext ctx = ContextHolder.get();
		if (ctx instanceof ConfiguratorContext) {
			Properties props = ((ConfiguratorContext) ctx).getProperties();
			if (props != null && props.getProperty(key) != null)
				return props.getProperty(key);
		}
		String value = defaults().getProperty(key);
		return value != null ? value : defaultValue;
	}

	private static synchronized Properties defaults() {
		if (defaults == null) {
			Properties props = new Properties();
			try (InputStream in = ConfigUtils.class.getResourceAsStream(DEFAULT_PROPERTIES)) {
				if (in != null)
					props.load(in);
				else
					log.warn("No " + DEFAULT_PROPERTIES + " on the classpath");
			} catch (IOException e) {
				log.warn("Cannot read " + DEFAULT_PROPERTIES, e);
			}
			defaults = props;
		}
		return defaults;
	}
}
