package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's factory. The api it makes hands messages to the WeChat app
 * (package com.tencent.mm) as intents, and turns the intents WeChat sends into onReq / onResp.
 */
public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here; in WeChat's SDK, true makes the api check the installed
	 * WeChat app's signature before using it.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return send(new Intent("com.tencent.mm.ACTION_REGISTER_APP").putExtra("wx_app_id", id), false);
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent == null ? null : intent.getExtras();
				if (b == null || !b.containsKey("wx_command_type")) {
					return false;
				}
				int type = b.getInt("wx_command_type");
				if (b.containsKey("wx_err_code")) {
					// Every response becomes a SendMessageToWX.Resp, whatever its command type;
					// WeChat's SDK builds the response class that matches the type.
					BaseResp resp = new SendMessageToWX.Resp();
					resp.fromBundle(b);
					handler.onResp(resp);
				} else if (type == 3) {
					handler.onReq(new GetMessageFromWX.Req(b));
				} else if (type == 4) {
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.fromBundle(b);
					handler.onReq(req);
				} else {
					return false;
				}
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Bundle b = new Bundle();
				req.toBundle(b);
				return send(new Intent("com.tencent.mm.ACTION_HANDLE_MESSAGE").putExtras(b), true);
			}

			@Override
			public boolean sendResp(BaseResp resp) {
				Bundle b = new Bundle();
				resp.toBundle(b);
				return send(new Intent("com.tencent.mm.ACTION_HANDLE_MESSAGE").putExtras(b), true);
			}

			/**
			 * False when WeChat is not installed or does not take the intent.
			 */
			private boolean send(Intent intent, boolean asActivity) {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					intent.setPackage(WECHAT_PACKAGE);
					if (asActivity) {
						context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {
						context.sendBroadcast(intent);
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
