// Stand-in for the configurator engine API.
package com.selnolia.api.i18nbase;

/** Model file names escape characters as _XXXX (four hex digits). */
public class FileNameUtil {
	/** Decodes the _XXXX escapes of a model path. */
	public static String decodeFileName(String name) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '_' && i + 4 < name.length() && name.substring(i + 1, i + 5).matches("[0-9A-Fa-f]{4}")) {
				ret.append((char) Integer.parseInt(name.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				ret.append(c);
			}
		}
		return ret.toString();
	}
}
