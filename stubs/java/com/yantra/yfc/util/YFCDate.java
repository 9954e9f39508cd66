// Stand-in for the Yantra foundation classes: YFCDate (a java.util.Date parsed from the server's date strings).
package com.yantra.yfc.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YFCDate extends Date {

	private static final long serialVersionUID = 1L;

	/** Accepted forms, tried in order; each must consume the whole string. */
	private static final String[] PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
		"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public YFCDate(long millis) {
		super(millis);
	}

	/**
	 * Parses "yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ss" (optionally with millis and a zone) or "yyyy-MM-dd HH:mm:ss".
	 * Null or blank gives null; any other unparsable string an IllegalArgumentException.
	 */
	public static YFCDate getYFCDate(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		String str = s.trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat fmt = new SimpleDateFormat(pattern);
			fmt.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = fmt.parse(str, pos);
			if (d != null && pos.getIndex() == str.length()) {
				return new YFCDate(d.getTime());
			}
		}
		throw new IllegalArgumentException("Unparsable date: " + s);
	}
}
