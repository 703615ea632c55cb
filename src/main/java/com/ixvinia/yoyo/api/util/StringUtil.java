/*
 * A null-safe emptiness check; a string of spaces is not empty.
 */
package com.ixvinia.yoyo.api.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
