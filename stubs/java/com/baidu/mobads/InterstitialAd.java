package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for the Baidu interstitial ad (no ad service is reached): loadAd makes it ready on the
 * main thread; showAd shows a plain "AD" dialog, and closing it reports the ad dismissed.
 */
public class InterstitialAd {

	private final Context context;
	private InterstitialAdListener listener;
	private boolean ready = false;

	/**
	 * Ignored here, as in AdView; Baidu's SDK keeps the id for its ad requests.
	 */
	public static void setAppSid(Context context, String sid) {
	}

	public static void setAppSec(Context context, String sec) {
	}

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setListener(InterstitialAdListener l) {
		listener = l;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				listener.onAdReady();
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	public void showAd(Activity activity) {
		ready = false;
		TextView ad = new TextView(activity);
		ad.setText("AD");
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.YELLOW);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onAdDismissed();
			}
		});
		dialog.show();
		listener.onAdPresent();
	}
}
