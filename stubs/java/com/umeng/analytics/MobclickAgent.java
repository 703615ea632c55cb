package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics service (no service is reached): screen and event reports
 * are dropped, and online config values are those a test sets with setConfigParams.
 */
public class MobclickAgent {

	private static final Map<String, String> configParams = new HashMap<String, String>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static String getConfigParams(Context context, String key) {
		return configParams.get(key);
	}

	public static void setConfigParams(String key, String value) {
		configParams.put(key, value);
	}
}
