// Stand-in for the vendor UI platform: SCUILocale (ISCUILocale made from a YFCLocale).
package com.obbenor.ui.web.platform.localization;

import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.yantra.yfc.util.YFCLocale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Locale;

public class SCUILocale implements ISCUILocale {

	/** Used when the locale names no country (java.util.Currency cannot tell). */
	private static final String DEFAULT_CURRENCY = "USD";

	private final YFCLocale yfcLocale;

	public SCUILocale(YFCLocale yfcLocale) {
		this.yfcLocale = yfcLocale;
	}

	/** The locale's SHORT date pattern with two-digit day and month and a four-digit year (en_US: "MM/dd/yyyy"). */
	public String getDateFormat() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, getJLocale());
		String pattern = (df instanceof SimpleDateFormat) ? ((SimpleDateFormat) df).toPattern() : "MM/dd/yyyy";
		return pattern.replaceAll("y+", "yyyy").replaceAll("(?<!M)M(?!M)", "MM").replaceAll("(?<!d)d(?!d)", "dd");
	}

	public String getCurrency() {
		try {
			Currency c = Currency.getInstance(getJLocale());
			return c != null ? c.getCurrencyCode() : DEFAULT_CURRENCY;
		} catch (IllegalArgumentException e) {
			return DEFAULT_CURRENCY;
		}
	}

	public Locale getJLocale() {
		return yfcLocale.getLocale();
	}

	public String getLocaleCode() {
		return yfcLocale.getLocaleCode();
	}
}
