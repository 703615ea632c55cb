/*
 * Registers this app's id with the WeChat SDK each time the receiver gets a broadcast, using a
 * fresh API instance created without an app id.
 */
package com.ixvinia.yoyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信APP注册广播
 *
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

	    api.registerApp("YOUR_WECHAT_APP_ID");	
	}
}
