package com.baidu.mobads;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu ad view's listener.
 */
public interface AdViewListener {
	void onAdSwitch();
	void onAdShow(JSONObject info);
	void onAdReady(AdView adView);
	void onAdFailed(String reason);
	void onAdClick(JSONObject info);
	void onVideoStart();
	void onVideoFinish();
	void onVideoClickAd();
	void onVideoClickClose();
	void onVideoClickReplay();
	void onVideoError();
}
