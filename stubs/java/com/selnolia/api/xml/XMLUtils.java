// Stand-in for the configurator engine API.
package com.selnolia.api.xml;

public class XMLUtils {
	/** Escapes a value for XML text; with quotes set, also ' and ". */
	public static String escapeXML(String value, boolean quotes) {
		StringBuilder ret = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': ret.append("&amp;"); break;
			case '<': ret.append("&lt;"); break;
			case '>': ret.append("&gt;"); break;
			case '\'': ret.append(quotes ? "&apos;" : "'"); break;
			case '"': ret.append(quotes ? "&quot;" : "\""); break;
			default: ret.append(c);
			}
		}
		return ret.toString();
	}
}
