/*
 * Shows a full-width banner ad and an offers banner, and credits the user with diamonds when the
 * ad callbacks report a click or a replay. Each credit path picks an amount and asks
 * FreeGetDiamondManager whether it may be granted. If it may, the amount is added through
 * PayCertificateUtil and a MSG_OBTAIN_POINTS broadcast goes out through MessageCenter, so other
 * observers can update. A refused credit from a click shows a daily-limit toast. The loading view
 * stays visible until the ad reports that it was shown.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.dadada.beangold.offers.OffersAdSize;
import com.dadada.beangold.offers.OffersBanner;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.diamondmanger.FreeGetDiamondManager;
import com.ixvinia.yoyo.pay.PayCertificateUtil;

import java.util.Random;

import org.json.JSONObject;

public class ADActivity extends ActivitySupportedUmeng {

	private LinearLayout vRoot = null;
	private View vLoading = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both values are registered before any AdView exists in this activity.
		AdView.setAppSid(this, "YOUR_BAIDU_APP_ID");
		AdView.setAppSec(this, "YOUR_BAIDU_APP_ID");
		
		setContentView(R.layout.ad_content_view);
		
		vLoading = findViewById(R.id.v_loading);
		vRoot = (LinearLayout) findViewById(R.id.v_root);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
	    	@Override
	    	public void onClick(View v) {
	    		finish();
	    	}
	    });
		
		// The ad view is built in code and added to the v_content frame; no field keeps it, so the
		// listener below is the only code that reacts to it.
		AdView adView = new AdView(ADActivity.this);
		FrameLayout fLayout = (FrameLayout) findViewById(R.id.v_content);
        fLayout.addView(adView);
        
        adView.setListener(new AdViewListener() {
        	//设置广告监听
        	@Override
        	public void onAdSwitch() {
        		Log.w("", "onAdSwitch");
        	}
        	@Override
        	public void onAdShow(JSONObject info) {
        		// Only onAdShow hides the loading indicator; when the ad fails, the failure is
        		// only logged and the indicator stays on screen.
        		vLoading.setVisibility(View.GONE);
        	}
        	@Override
        	public void onAdReady(AdView adView) {
        		Log.w("", "onAdReady " + adView);
        	}
        	/**
        	 * @param s  失败信息
        	 */
        	@Override
        	public void onAdFailed(String s) {
        		Log.w("", "onAdFailed " + s);
        	}
        	@Override
        	public void onAdClick(JSONObject info) {
        		// The generator is seeded with the current time, and nextInt(3) returns 0 to 2, so
        		// a banner click earns 5, 6 or 7 diamonds.
        		int diamonds = new Random(System.currentTimeMillis()).nextInt(3) + 5;
        		
        		// The amount is credited only if the manager accepts it; otherwise nothing is
        		// stored or broadcast, and a toast explains the daily limit.
        		if (FreeGetDiamondManager.checkGetDiamondValided(diamonds)) {
        			PayCertificateUtil.Instance(getApplicationContext()).addDiamonds(diamonds);
        			
        			Message msg = Message.obtain();
        			// MSG_OBTAIN_POINTS tells MessageCenter observers how many diamonds were added; the
        			// count travels in arg1.
        			msg.what = MessageCenter.MSG_OBTAIN_POINTS;
        			msg.arg1 = diamonds;
            		MessageCenter.broadcast(msg);
            		
            	} else {
            		Toast.makeText(ADActivity.this, "通过点击广告的方式，您一天最多可赚取150颗钻石，谢谢！", Toast.LENGTH_SHORT).show();
            	}
        	}
        	@Override
        	public void onVideoStart() {
        		Log.w("", "onVideoStart");
        	}
        	@Override
        	public void onVideoFinish() {
        		Log.w("", "onVideoFinish");
        	}
        	@Override
        	public void onVideoClickAd() {
        		
        		// Video-ad clicks pay more: nextInt(10) returns 0 to 9, so the reward is 5 to 14
        		// diamonds; for example, a draw of 3 gives 8.
        		int diamonds = new Random(System.currentTimeMillis()).nextInt(10) + 5;
        		
        		if (FreeGetDiamondManager.checkGetDiamondValided(diamonds)) {
        			PayCertificateUtil.Instance(getApplicationContext()).addDiamonds(diamonds);
        			
        			Message msg = Message.obtain();
        			msg.what = MessageCenter.MSG_OBTAIN_POINTS;
        			msg.arg1 = diamonds;
            		MessageCenter.broadcast(msg);
            		
            	} else {
            		Toast.makeText(ADActivity.this, "通过点击广告的方式，您一天最多可赚取150颗钻石，谢谢！", Toast.LENGTH_SHORT).show();
            	}
        	}
        	@Override
        	public void onVideoClickClose() {
        		Log.w("", "onVideoFinish");
        	}
        	@Override
        	public void onVideoClickReplay() {
        		
        		// A replay earns a fixed 2 diamonds; if the manager refuses it, the replay is
        		// ignored without any toast.
        		int diamonds = 2;
        		
        		if (FreeGetDiamondManager.checkGetDiamondValided(diamonds)) {
        			PayCertificateUtil.Instance(getApplicationContext()).addDiamonds(diamonds);
        			
        			Message msg = Message.obtain();
        			msg.what = MessageCenter.MSG_OBTAIN_POINTS;
        			msg.arg1 = diamonds;
            		MessageCenter.broadcast(msg);
            	}
        	}
        	@Override
        	public void onVideoError() {
        		Log.w("", "onVideoFinish");
        	}
        });
        
        // The offers banner is added to vRoot with width -1 (MATCH_PARENT) and height -2
        // (WRAP_CONTENT), so it spans the screen and keeps its own height.
        OffersBanner m = new OffersBanner(ADActivity.this, OffersAdSize.SIZE_MATCH_SCREENx60);
        vRoot.addView(m, new ViewGroup.LayoutParams(-1, -2));
	}
}
