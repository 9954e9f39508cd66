// Stand-in for the Yantra foundation classes: YTimestamp (java.sql.Timestamp from the server's date strings).
package com.yantra.yfc.date;

import com.yantra.yfc.util.YFCDate;

import java.sql.Timestamp;

public class YTimestamp {

	/**
	 * Accepts Timestamp.toString() ("yyyy-MM-dd HH:mm:ss[.f]") and the forms of YFCDate.getYFCDate
	 * (e.g. "yyyy-MM-dd'T'HH:mm:ss"). Null or blank gives null.
	 */
	public static Timestamp newTimestamp(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		try {
			return Timestamp.valueOf(s.trim());
		} catch (IllegalArgumentException e) {
			YFCDate d = YFCDate.getYFCDate(s);
			return new Timestamp(d.getTime());
		}
	}
}
