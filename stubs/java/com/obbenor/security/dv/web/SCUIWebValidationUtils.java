// Stand-in for the vendor data validation: SCUIWebValidationUtils (the application id that keys the rule registry).
package com.obbenor.security.dv.web;

import javax.servlet.ServletContext;

public class SCUIWebValidationUtils {

	/** The context path ("/" for the root context, "default" without a context). Never null. */
	public static String getApplicationID(ServletContext servletContext) {
		if (servletContext == null) {
			return "default";
		}
		String path = servletContext.getContextPath();
		return (path == null || path.length() == 0) ? "/" : path;
	}
}
