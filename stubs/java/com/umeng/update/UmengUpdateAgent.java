package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update service. No update server can be reached here, so every check
 * answers a time-out (3), on the main thread once the time-out has passed, to the listener set by
 * then.
 */
public class UmengUpdateAgent {

	private static final long TIME_OUT_MILLIS = 5000;

	private static UmengUpdateListener listener;

	public static void update(Context context) {
		// the service needs a context: a null one fails here as it does there
		context.getApplicationContext();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(3, null);
				}
			}
		}, TIME_OUT_MILLIS);
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
