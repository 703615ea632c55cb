/*
 * Hashes a string to 32 lower-case hex characters; on any exception the trace is printed and an
 * empty result returned.
 */
package com.ixvinia.yoyo.api.content;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending, so byte -1 prints as
				// "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
