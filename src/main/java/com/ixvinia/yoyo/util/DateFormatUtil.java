/*
 * Formats epoch times as text with SimpleDateFormat. A non-positive time means "now", and any
 * exception yields an empty string.
 */
package com.ixvinia.yoyo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
	private static final SimpleDateFormat sd=new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	/**
	 * Takes seconds and converts them to milliseconds before the non-positive check, so 0 or a
	 * negative value formats the current time as yyyy/MM/dd HH:mm.
	 */
	public static String formatDateInSecond(long time) {
		String strDate = "";
		time = time*1000;
		try {
			if (time <= 0) {
				time = System.currentTimeMillis();
			}
			Date date = new Date();
			date.setTime(time);
			strDate = sd.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}
	
	public static String formatDate(long time, String format) {
		String strDate = "";
		try {
			if (time <= 0) {
				time = System.currentTimeMillis();
			}
			Date date = new Date();
			date.setTime(time);
			// A null pattern falls back to "yyyy-MM-dd HH:mm". An invalid pattern throws in the
			// constructor, is caught, and yields "".
			if (format == null) {
				format = "yyyy-MM-dd HH:mm";
			}
			SimpleDateFormat newsd=new SimpleDateFormat(format);
			strDate = newsd.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}
	
	public static String getNowDateString() {
		return formatDate(System.currentTimeMillis(), null);
	}
}
