package com.baidu.mobads.appoffers;

import android.content.Context;

/**
 * Stand-in for the Baidu offer wall (no service is reached): a points balance that only a
 * test's own call to addPoints raises; the listener hears each change.
 */
public class OffersManager {

	private static int points = 0;
	private static PointsChangeListener listener;

	public static void setAppSid(String sid) {
	}

	public static void setAppSec(String sec) {
	}

	public static void setPointsChangeListener(PointsChangeListener l) {
		listener = l;
	}

	public static int getPoints(Context context) {
		return points;
	}

	public static boolean subPoints(Context context, int value) {
		if (value > points) {
			return false;
		}
		points -= value;
		return true;
	}

	public static void addPoints(Context context, int value) {
		points += value;
		if (listener != null) {
			listener.onPointsChanged(value);
		}
	}
}
