// Stand-in for the Yantra foundation classes: YFCCommon (string helpers).
package com.yantra.yfc.util;

public class YFCCommon {

	/** True when the string is null or empty. */
	public static boolean isVoid(String s) {
		return s == null || s.length() == 0;
	}

	/** Parses a double; null or blank (a missing attribute) gives 0.0. */
	public static Double doublefromString(String s) {
		if (s == null || s.trim().length() == 0) {
			return Double.valueOf(0.0);
		}
		return Double.valueOf(s.trim());
	}
}
