package com.baidu.mobads;

/**
 * Stand-in for the Baidu interstitial ad's listener.
 */
public interface InterstitialAdListener {
	void onAdFailed(String reason);
	void onAdPresent();
	void onAdDismissed();
	void onAdClick(InterstitialAd ad);
	void onAdReady();
}
