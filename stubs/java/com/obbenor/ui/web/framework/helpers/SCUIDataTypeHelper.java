// Stand-in for the vendor UI framework: SCUIDataTypeHelper (data types of XAPI attributes, from /scui-datatypes.properties).
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/** Keys look like "xml:Input:/Configuration/@ConfigId" (':' escaped in the file), values are data type names. */
public class SCUIDataTypeHelper {

	private static final Logger log = Logger.getLogger(SCUIDataTypeHelper.class);
	private static final String FILE = "/scui-datatypes.properties";
	private static Properties types = null;

	/** The data type of the attribute path, or null when unknown. */
	public static ISCUIDataType getDataType(SCUIContext uiContext, String path) {
		final String name = path == null ? null : getTypes().getProperty(path);
		if (name == null) {
			return null;
		}
		return new ISCUIDataType() {
			public String getName() {
				return name;
			}
		};
	}

	private static synchronized Properties getTypes() {
		if (types == null) {
			types = new Properties();
			InputStream in = SCUIDataTypeHelper.class.getResourceAsStream(FILE);
			if (in != null) {
				try {
					types.load(in);
					in.close();
				} catch (IOException e) {
					log.warn("Cannot read " + FILE, e);
				}
			}
		}
		return types;
	}
}
