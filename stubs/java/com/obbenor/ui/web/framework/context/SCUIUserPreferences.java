// Stand-in for the vendor UI framework: SCUIUserPreferences (the user's locale).
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.framework.extensions.ISCUILocale;

public class SCUIUserPreferences {

	private ISCUILocale locale;

	public SCUIUserPreferences(ISCUILocale locale) {
		this.locale = locale;
	}

	public ISCUILocale getLocale() {
		return locale;
	}

	public void setLocale(ISCUILocale locale) {
		this.locale = locale;
	}
}
