/*
 * Maps the device language to one of the area keys used by the localized title and description
 * maps.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.content.LocaleUtil;

public class LocaleConstants {

	public static final String CHINESE = "zh_rcn";
	public static final String CHINESE_TW = "zh_tw";
	public static final String CHINESE_HK = "zh_hk";
	public static final String CHINESE_EN = "en";
	
	public static String getAreaID() {
		String language = LocaleUtil.getLanguage();
		// Only "zh-cn" and "zh-tw" match, in any case; every other language, "zh-hk" included,
		// falls to CHINESE_EN, so CHINESE_HK is never returned here.
		if (language.equalsIgnoreCase("zh-cn"))
			return CHINESE;
		else if (language.equalsIgnoreCase("zh-tw"))
			return CHINESE_TW;
		else
			return CHINESE_EN;
	}
}
