/*
 * Logging wrappers that put the caller object's simple class name before each message and write
 * under the shared tag, or under a caller-chosen tag for t; isDebug gates all output.
 */
package com.ixvinia.yoyo.api.util;

import android.util.Log;

public class LogUtil {
	private static boolean isDebug = true;

	/**
	 * Keeps the text after the last dot, so "a.b.Outer$Inner" gives "Outer$Inner".
	 */
	private static String getClassName(Object c) {
		String classFullName = c.getClass().getName();
		String[] tmp = classFullName.split("\\.");
		return tmp[tmp.length - 1];
	}
	private static final String TAG = "READER";
	
	public static void e(Object c, String content) {
		if (isDebug) {
			String className = getClassName(c);
			Log.e(TAG, className + " " + content);
		}
	}

	public static void i(Object c, String content) {
		if (isDebug) {
			String className = getClassName(c);
			Log.i(TAG, className + " " + content);
		}
	}

	public static void d(Object c, String content) {
		if (isDebug) {
			String className = getClassName(c);
			Log.d(TAG, className + " " + content);
		}
	}

	public static void t(String tag, String content) {
		if (isDebug) {
			Log.d(tag, content);
		}
	}

}
