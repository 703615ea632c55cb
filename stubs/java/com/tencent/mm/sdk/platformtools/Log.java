package com.tencent.mm.sdk.platformtools;

/**
 * Stand-in for the WeChat SDK's log: writes to the Android log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
