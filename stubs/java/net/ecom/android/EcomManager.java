package net.ecom.android;

import android.content.Context;

/**
 * Stand-in for the ecom offer wall's setup (no service is reached).
 */
public class EcomManager {

	private static EcomManager instance = new EcomManager();

	public static EcomManager getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
