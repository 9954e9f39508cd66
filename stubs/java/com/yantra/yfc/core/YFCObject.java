// Stand-in for the Yantra foundation classes: YFCObject (only the static helper the callers use).
package com.yantra.yfc.core;

public class YFCObject {

	/** True when the string is null or empty. */
	public static boolean isVoid(String s) {
		return s == null || s.length() == 0;
	}
}
