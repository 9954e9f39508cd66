// Stand-in for the vendor UI framework: SCUIContextHelper (makes and keeps one SCUIContext per request).
package com.obbenor.ui.web.framework.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIContextHelper {

	private static final String CONTEXT_ATTRIBUTE = SCUIContext.class.getName();

	/** The request's UI context, made on the first call and kept as a request attribute; null without a request. */
	public static SCUIContext getUIContext(HttpServletRequest request, HttpServletResponse response) {
		if (request == null) {
			return null;
		}
		SCUIContext ctx = (SCUIContext) request.getAttribute(CONTEXT_ATTRIBUTE);
		if (ctx == null) {
			ctx = new SCUIContext(request, response);
			request.setAttribute(CONTEXT_ATTRIBUTE, ctx);
		}
		return ctx;
	}
}
