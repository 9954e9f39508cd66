// Stand-in for the vendor UI framework: ISCUILocale (the user's locale as the UI sees it).
package com.obbenor.ui.web.framework.extensions;

import java.util.Locale;

public interface ISCUILocale {

	/** The short date pattern with a four-digit year, e.g. "MM/dd/yyyy". */
	String getDateFormat();

	/** The ISO 4217 currency code, e.g. "USD". */
	String getCurrency();

	Locale getJLocale();

	/** E.g. "en_US". */
	String getLocaleCode();
}
