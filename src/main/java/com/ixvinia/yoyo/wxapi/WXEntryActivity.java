/*
 * Receives WeChat callbacks for this app and routes them. onCreate builds the API handle and
 * passes it the launching intent, and onNewIntent does the same for later intents, so requests
 * reach onReq and responses reach onResp. A request either opens the animation picker or, when it
 * carries a shown message, parses the attached JSON into an animation and opens the viewer. A
 * successful response may credit diamonds, and every response closes the activity.
 */
package com.ixvinia.yoyo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.PickAnimationActivity;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.ShowWxReqActivity;
import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.diamondmanger.FreeGetDiamondManager;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
     
        // setIntent must come before handleIntent so that onReq's getIntent() returns the new
        // extras rather than the original launch ones.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
 
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// Forwards the extras of the delivered intent, marks the launch as coming from WeChat and
		// closes this activity.
		case 3:
			Intent intent = new Intent(this, PickAnimationActivity.class);
			intent.putExtra("wx_bundle", getIntent().getExtras());
			intent.putExtra("is_from_wx", true);
			startActivity(intent);
			finish();
			break;
		case 4:
			// This request type is cast to ShowMessageFromWX.Req; any other type is ignored and
			// leaves the activity open.
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}		
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// On success a fixed reward of 2 diamonds is credited only if checkGetDiamondValided
			// accepts it, and listeners get arg1 = 2; the success toast shows either way.
			int diamonds = 2;
			if(FreeGetDiamondManager.checkGetDiamondValided(diamonds)){
				PayCertificateUtil.Instance(getApplicationContext()).addDiamonds(diamonds);
				Message msg = Message.obtain();
				msg.what = MessageCenter.MSG_OBTAIN_POINTS;
				msg.arg1 = diamonds;
				MessageCenter.broadcast(msg);
			}
			Toast.makeText(this, R.string.send_success, 1).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, R.string.weixin_author_failed, 1).show();
			break;		
		default:
			break;
		}
		
		// Closes the activity after every response, including error codes not handled above.
		finish();
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// The cast assumes mediaObject is a WXAppExtendObject; its extInfo holds the JSON that is
		// parsed below.
		WXAppExtendObject appExtendData = (WXAppExtendObject)wxMsg.mediaObject;
		Log.e("WeChat", "extendData : "+appExtendData.extInfo);
		
		MiYouApp.Instance().removeAndDestroyAllCocos2dxActivity();
		
		Intent intent = new Intent(this, ShowWxReqActivity.class);
		// CLEAR_TOP removes any activities above an existing viewer instance, so the shown message
		// lands on top of a cleared stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		IAnimationMessage appMsg = null;
		// Try the newest message format first, then fall back to older ones
		try {
			// Exceptions are swallowed, so a failed parse only leaves appMsg null and moves on to
			// the next format.
			appMsg = (WXMYAnimationMessageV3) JSONMessageUtil.parse(appExtendData.extInfo, WXMYAnimationMessageV3.class);
		} catch (Exception e) {
		}
		
		if (appMsg == null) {
			try {
				appMsg = (WXMYAnimationMessageV2) JSONMessageUtil.parse(appExtendData.extInfo, WXMYAnimationMessageV2.class);
			} catch (Exception e) {
			}
		}
		
		if (appMsg == null) {
			try {
				appMsg = (WXMYAnimationMessage) JSONMessageUtil.parse(appExtendData.extInfo, WXMYAnimationMessage.class);
			} catch (Exception e1) {
			}
		}

		// If no format parses, or the parsed message has no animation, nothing is started, and the
		// activity finishes either way.
		if (appMsg != null && appMsg.getMYAnimation() != null) {
			MYAnimation animation = appMsg.getMYAnimation();
			intent.putExtra("animation_data", animation);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The intent that launched the activity is handed over after registration, so it reaches
        // onReq or onResp.
        api.handleIntent(getIntent(), this);        
	}
}
