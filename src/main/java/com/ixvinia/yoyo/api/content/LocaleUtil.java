/*
 * Builds a language tag from the default locale; with no country set, such as plain "en", it
 * returns "en-".
 */
package com.ixvinia.yoyo.api.content;

import java.util.Locale;

public class LocaleUtil {

	/**
	 * The device language and country in lower case, e.g. "zh-cn".
	 */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase();
	}
}
