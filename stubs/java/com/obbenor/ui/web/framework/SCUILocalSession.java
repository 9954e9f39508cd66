// Stand-in for the vendor UI framework: SCUILocalSession (the UI's session store, backed by the HTTP session).
package com.obbenor.ui.web.framework;

import javax.servlet.http.HttpSession;

/** Backed by the HttpSession, so values written through request.getSession() are seen here too. */
public class SCUILocalSession {

	private final HttpSession session;

	public SCUILocalSession(HttpSession session) {
		this.session = session;
	}

	public Object getAttribute(String name) {
		return session.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}
}
