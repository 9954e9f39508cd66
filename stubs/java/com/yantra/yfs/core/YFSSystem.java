// Stand-in for the Yantra system settings: YFSSystem (system properties, else the classpath file /yfs.properties).
package com.yantra.yfs.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class YFSSystem {

	private static final Logger log = Logger.getLogger(YFSSystem.class);
	private static Properties props = null;

	/** A system property of that name, else the value in /yfs.properties, else null. */
	public static String getProperty(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		return getFileProperties().getProperty(key);
	}

	private static synchronized Properties getFileProperties() {
		if (props == null) {
			props = new Properties();
			InputStream in = YFSSystem.class.getResourceAsStream("/yfs.properties");
			if (in != null) {
				try {
					props.load(in);
					in.close();
				} catch (IOException e) {
					log.warn("Cannot read /yfs.properties", e);
				}
			}
		}
		return props;
	}
}
