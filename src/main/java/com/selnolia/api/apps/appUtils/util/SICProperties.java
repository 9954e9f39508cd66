/*
 * Delegates property lookups by key to YFSSystem.getProperty.
 */
package com.selnolia.api.apps.appUtils.util;

import com.yantra.yfs.core.YFSSystem;

public class SICProperties {
	public static String getProperty(String key) {
		return YFSSystem.getProperty(key);
	}

}
