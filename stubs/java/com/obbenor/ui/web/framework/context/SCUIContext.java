// Stand-in for the vendor UI framework: SCUIContext (the UI context of one request).
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.yantra.yfc.util.YFCLocale;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One per request (see SCUIContextHelper). The local session and the transaction data map live in the HTTP
 * session; the user preferences carry a locale made from the session's "YFC_LOCALE", which is set from the
 * request locale when absent.
 */
public class SCUIContext {

	public static final String YFC_LOCALE = "YFC_LOCALE";
	private static final String TRANSACTION_DATA_MAP = SCUIContext.class.getName() + ".transactionDataMap";
	private static final String DEFAULT_LOCALE_CODE = "en_US";

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private SCUIUserPreferences userPreferences;

	public SCUIContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public ServletContext getServletContext() {
		return request.getServletContext();
	}

	public SCUILocalSession getLocalSession() {
		return new SCUILocalSession(getSession());
	}

	/** Kept in the HTTP session, so what is put here is seen by later requests. */
	@SuppressWarnings("rawtypes")
	public Map getTransactionDataMap() {
		HttpSession session = getSession();
		synchronized (session) {
			Map map = (Map) session.getAttribute(TRANSACTION_DATA_MAP);
			if (map == null) {
				map = Collections.synchronizedMap(new HashMap());
				session.setAttribute(TRANSACTION_DATA_MAP, map);
			}
			return map;
		}
	}

	public SCUIUserPreferences getUserPreferences() {
		if (userPreferences == null) {
			userPreferences = new SCUIUserPreferences(new SCUILocale(getSessionLocale()));
		}
		return userPreferences;
	}

	public void setUserPreferences(SCUIUserPreferences userPreferences) {
		this.userPreferences = userPreferences;
	}

	/** The session's YFC_LOCALE; set from the request locale (else en_US) when absent. */
	private YFCLocale getSessionLocale() {
		HttpSession session = getSession();
		Object o = session.getAttribute(YFC_LOCALE);
		if (o instanceof YFCLocale) {
			return (YFCLocale) o;
		}
		Locale reqLocale = request.getLocale();
		YFCLocale yfcLocale = reqLocale != null ? YFCLocale.getYFCLocale(reqLocale.toString()) : null;
		if (yfcLocale == null) {
			yfcLocale = YFCLocale.getYFCLocale(DEFAULT_LOCALE_CODE);
		}
		session.setAttribute(YFC_LOCALE, yfcLocale);
		return yfcLocale;
	}
}
