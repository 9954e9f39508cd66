// Stand-in for the configurator engine API.
package com.selnolia.api.objmgr;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

/** Maps an interface to its implementation class (ObjectMap.properties) and makes a fresh instance per call. */
public class OMWrapper {
	private static Properties objectMap = new Properties();

	/** Loads the object map from a classpath resource. */
	public static synchronized void init(String objectMapResource) throws Exception {
		InputStream in = OMWrapper.class.getResourceAsStream("/" + objectMapResource);
		if (in == null)
			throw new IllegalArgumentException("Object map not found: " + objectMapResource);
		Properties props = new Properties();
		props.load(in);
		in.close();
		objectMap = props;
	}

	public static Object getObject(Class type) {
		return getObjectByName(type.getName());
	}

	public static Object getObject(Class type, Object... args) {
		return create(type.getName(), args);
	}

	public static Object getObjectByName(String interfaceName) {
		return create(interfaceName, new Object[0]);
	}

	private static Object create(String interfaceName, Object[] args) {
		String impl = objectMap.getProperty(interfaceName);
		if (impl == null)
			throw new IllegalStateException("No implementation mapped for " + interfaceName);
		try {
			for (Constructor c : Class.forName(impl.trim()).getConstructors()) {
				if (c.getParameterCount() == args.length) {
					try {
						return c.newInstance(args);
					} catch (IllegalArgumentException wrongTypes) {
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Class not found for " + interfaceName + ": " + impl, e);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + impl, e);
		}
		throw new IllegalStateException("No constructor of " + impl + " takes " + args.length + " arguments");
	}
}
