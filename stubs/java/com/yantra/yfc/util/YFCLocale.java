// Stand-in for the Yantra foundation classes: YFCLocale (a locale code such as "en_US" and its java.util.Locale).
package com.yantra.yfc.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class YFCLocale implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Set<String> LANGUAGES = new HashSet<String>(Arrays.asList(Locale.getISOLanguages()));
	private static final Set<String> COUNTRIES = new HashSet<String>(Arrays.asList(Locale.getISOCountries()));

	private final Locale locale;

	private YFCLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Makes a locale from a code like "en", "en_US" or "en-US" (an optional variant may follow).
	 * Answers null for a blank code or an unknown language or country.
	 */
	public static YFCLocale getYFCLocale(String localeCode) {
		if (localeCode == null || localeCode.trim().length() == 0) {
			return null;
		}
		String[] parts = localeCode.trim().split("[_-]", 3);
		String language = parts[0].toLowerCase(Locale.ROOT);
		if (!LANGUAGES.contains(language)) {
			return null;
		}
		String country = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
		if (country.length() > 0 && !COUNTRIES.contains(country)) {
			return null;
		}
		String variant = parts.length > 2 ? parts[2] : "";
		return new YFCLocale(new Locale(language, country, variant));
	}

	public Locale getLocale() {
		return locale;
	}

	/** The code, e.g. "en_US". */
	public String getLocaleCode() {
		return locale.toString();
	}

	public String toString() {
		return getLocaleCode();
	}
}
