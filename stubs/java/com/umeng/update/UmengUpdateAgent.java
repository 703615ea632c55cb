package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update service (no update server is reached). It knows the latest
 * release that setLatestRelease gives it, none until then. A check answers on the main thread, to
 * the listener set by then: 0 with that release when its version code is above the installed
 * app's, else 1. With the auto popup on at the time of the answer (on until setUpdateAutoPopup
 * turns it off), a newer release also shows the update dialog on the context given to update().
 * The update dialog only names the newer version (no download).
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	private static int latestVersionCode;

	private static String latestVersionName;

	private static boolean autoPopup = true;

	public static void setLatestRelease(int versionCode, String versionName) {
		latestVersionCode = versionCode;
		latestVersionName = versionName;
	}

	public static void update(final Context context) {
		final int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse response = latestVersionName != null && latestVersionCode > installed
						? new UpdateResponse(latestVersionName) : null;
				if (response != null && autoPopup) {
					showUpdateDialog(context, response);
				}
				if (listener != null) {
					listener.onUpdateReturned(response != null ? 0 : 1, response);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean on) {
		autoPopup = on;
	}

	/**
	 * Ignored here, so a check goes ahead on any network; Umeng's agent, with this on, checks only
	 * over wifi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setMessage("新版本 " + response.versionName)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
