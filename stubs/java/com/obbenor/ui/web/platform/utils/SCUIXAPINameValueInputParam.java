// Stand-in for the vendor UI platform: SCUIXAPINameValueInputParam (parses XAPI-style parameter names).
package com.obbenor.ui.web.platform.utils;

import java.util.regex.Pattern;

/**
 * A name "&lt;nsIdentifier&gt;&lt;ns&gt;:&lt;path&gt;", e.g. "ns:Input:Configuration.ConfigId" with identifier "ns:"
 * and separator ".", gives ns "Input" and path [Configuration, ConfigId]: the first segment is the root element,
 * the middle ones child elements, the last an attribute. Valid only with a non-empty ns and at least two
 * segments, each an XML-name-like word.
 */
public class SCUIXAPINameValueInputParam {

	private static final Pattern SEGMENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_\\-]*");

	private String ns = null;
	private String[] path = null;
	private boolean valid = false;

	public SCUIXAPINameValueInputParam(String name, String nsIdentifier, String pathSeparator, String pathSeparatorRegex) {
		if (name == null || nsIdentifier == null || !name.startsWith(nsIdentifier)) {
			return;
		}
		String rest = name.substring(nsIdentifier.length());
		int colon = rest.indexOf(':');
		if (colon <= 0) {
			return;
		}
		String[] segments = rest.substring(colon + 1).split(pathSeparatorRegex, -1);
		if (segments.length < 2) {
			return;
		}
		for (String s : segments) {
			if (!SEGMENT.matcher(s).matches()) {
				return;
			}
		}
		ns = rest.substring(0, colon);
		path = segments;
		valid = true;
	}

	public boolean isValidParam() {
		return valid;
	}

	public String getNs() {
		return ns;
	}

	public String[] getPath() {
		return path;
	}
}
