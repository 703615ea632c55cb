/*
 * WeChat sharing helpers plus in-app dialogs. Both the send and the respond paths first charge for
 * the animation (free items skip payment) and throw BalanceNotEnoughException before anything
 * reaches WeChat. They then wrap the animation's JSON, thumbnail and description in an app-extend
 * media message. Sending starts a new share to a chat. Responding answers a request that WeChat
 * delivered in a Bundle, and on acceptance may grant diamonds and broadcast that grant. The
 * remaining methods check for WeChat, prompt for its installation, force an app update, or send
 * the user to recharge.
 */
package com.ixvinia.yoyo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixvinia.yoyo.FrameActivity;
import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.content.AsyncImageLoader;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.ixvinia.yoyo.api.util.StringUtil;
import com.ixvinia.yoyo.diamondmanger.FreeGetDiamondManager;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.pay.PayUtil;
import com.ixvinia.yoyo.wxapi.WXMYAnimationMessage;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.update.UmengUpdateAgent;

public class WeChatUtil {

	/**
	 * Detects WeChat by looking up its package name; only NameNotFoundException marks it as
	 * missing.
	 */
	public static boolean isWeChatInstalled(Context mCtx) {
		boolean isInstalled = true;
		try {
			mCtx.getPackageManager().getPackageInfo("com.tencent.mm",
					0);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Opens the store listing through a market: URI. If the launch throws (for example, no app
	 * handles the intent), the exception is swallowed and nothing happens.
	 */
	private static void guideToWeChatAppPage(Context ctx) {
		Uri uri = Uri.parse("market://details?id=com.tencent.mm");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			ctx.startActivity(it);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shows the dialog immediately and returns it so the caller can dismiss it. Both buttons share
	 * one listener, which dismisses first and opens the store only for the positive button.
	 */
	public static Dialog doGuideWeChatInstalled(final Context mCtx) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();   
               if(which==DialogInterface.BUTTON_POSITIVE)
                   WeChatUtil.guideToWeChatAppPage(mCtx);
            }    
    	};
    	
    	AlertDialog alertDialog = new AlertDialog.Builder(mCtx)  
	    .setTitle(R.string.tip)
	    .setMessage(R.string.wechat_not_installed_tip)
	    .setPositiveButton(R.string.goto_wechat_page,  
	               listener  
	    )  
	    .setNegativeButton(R.string.cancel, listener)  
	    .setCancelable(true)  
	    .create(); 
    	
    	alertDialog.show();
    	return alertDialog;
	}
	
	/**
	 * Called at the end of responseAnimationFromWeChatSticker whether or not WeChat accepted the
	 * response.
	 */
	public interface onWXMessageResponseCallBack {
		public void doResponseMessageFinished();
	}
	
	/**
	 * Payment comes before the message is built or sent, so a failed charge stops everything,
	 * while a successful one happens before sendReq runs.
	 */
	public static void sendAnimationFromWeChatSticker(IWXAPI api,Context mCtx,MYAnimation mData) throws PayCertificateUtil.BalanceNotEnoughException {
		
		boolean validPay = false;
		boolean isFree = PayUtil.Instance().isFree(mData);
		if (isFree) {
			validPay = true;
		} else {
			validPay = MiYouApp.Instance().getPayCertificateUtil().payAnimation(mData);
		}
		if (!validPay) {
			throw new PayCertificateUtil.BalanceNotEnoughException();
		}
		
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.fileData = null;
		// The message carries no file bytes, only the animation's JSON in extInfo.
		appdata.extInfo = new WXMYAnimationMessage(mData, false, 1).getJSONString();

		WXMediaMessage msg = new WXMediaMessage();
		Bitmap bmp = AsyncImageLoader.getAnimationThumbnail(mData);	
		msg.setThumbImage(bmp);

		msg.title = "";
		
		// When the description is null or empty, the title is shown instead.
		String desc = mData.getDesc();
		if (StringUtil.isNullOrEmpty(desc)) {
			desc = mData.getTitle();
		}
		msg.description = desc;
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "appdata" followed by the current time in milliseconds.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		// WXSceneSession sends the message to a chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}
	
	
	/**
	 * Uses the same charging and message building as sendAnimationFromWeChatSticker, but answers a
	 * request that WeChat started instead of opening a new share.
	 */
	public static void responseAnimationFromWeChatSticker(IWXAPI api,Context mCtx,MYAnimation mData,Bundle wxBundle,final onWXMessageResponseCallBack callBack)  throws PayCertificateUtil.BalanceNotEnoughException{
		//判断是否支付过了
		boolean validPay = false;
		boolean isFree = PayUtil.Instance().isFree(mData);
		if (isFree) {
			validPay = true;
		} else {
			validPay = MiYouApp.Instance().getPayCertificateUtil().payAnimation(mData);
		}
		if (!validPay) {
			throw new PayCertificateUtil.BalanceNotEnoughException();
		}
		
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.fileData = null;
		appdata.extInfo = new WXMYAnimationMessage(mData, false, 1).getJSONString();

		WXMediaMessage msg = new WXMediaMessage();
		Bitmap bmp = AsyncImageLoader.getAnimationThumbnail(mData);	
		msg.setThumbImage(bmp);

		msg.title = "";
		
		String desc = mData.getDesc();
		if (StringUtil.isNullOrEmpty(desc)) {
			desc = mData.getTitle();
		}
		msg.description = desc;
		msg.mediaObject = appdata;
		
		GetMessageFromWX.Resp resp=new GetMessageFromWX.Resp();  
	       //解析请求信息
		GetMessageFromWX.Req req=new GetMessageFromWX.Req(wxBundle);  
		// Copying the request's transaction into the response lets WeChat match the reply to the
		// request it sent.
		resp.transaction=req.transaction;  
		resp.message=msg; 
	    // Diamonds are granted only when WeChat accepts the response and FreeGetDiamondManager
	    // allows it. Listeners on MSG_OBTAIN_POINTS receive the added amount in arg1.
	    if(api.sendResp(resp)){
	    	// Each accepted response grants a fixed 2 diamonds.
	    	int addDiamond =2 ;
	    	if(FreeGetDiamondManager.checkGetDiamondValided(addDiamond)){
	    		PayCertificateUtil.Instance(mCtx).addDiamonds(addDiamond) ;  
 				Message _msg = Message.obtain();
 				_msg.what = MessageCenter.MSG_OBTAIN_POINTS;
 				_msg.arg1 = addDiamond;
 				MessageCenter.broadcast(_msg);
	    	}
	    	
	    }
	    // A null callback is skipped.
	    if (null!=callBack) {
	    	callBack.doResponseMessageFinished();
		}
	}
	
	/**
	 * Appends the current milliseconds to the type; a null type yields the milliseconds alone. Two
	 * calls in the same millisecond with the same type give the same id.
	 */
	protected static String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
	
	
	public static void showForceUpdateAppDialog(final Context mCtx){
		// A borderless dialog built from a layout. Both buttons dismiss it, and only the update
		// button starts the Umeng update check with its auto popup enabled.
		final Dialog alertDialog = new Dialog(mCtx,R.style.dialog_noboder);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setContentView(R.layout.force_udpate_dialog_layout);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				switch (v.getId()) {
				case R.id.btn_update_now:{
					UmengUpdateAgent.update(mCtx);
					UmengUpdateAgent.setUpdateAutoPopup(true);
				}
					break;
				default:
					break;
				}
			}
		};
		alertDialog.findViewById(R.id.btn_update_now).setOnClickListener(listener);
		alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		alertDialog.show();
	}
	
	public static Dialog showBalanceNotEnoughDialog(final Context mCtx,int needBean){
		final Dialog alertDialog = new Dialog(mCtx,R.style.dialog_noboder);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setContentView(R.layout.balance_not_enough_view);
		TextView txtMsg =(TextView)alertDialog.findViewById(R.id.txt_desc_edit);
		// Fills the needBean count into the string resource's template, then renders the result as
		// HTML so the template's markup takes effect.
		String strSrc = String.format(ResouceUtil.loadStringById(R.string.balance_not_enough_tip),needBean);
		txtMsg.setText(Html.fromHtml(strSrc));
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				switch (v.getId()) {
				case R.id.btn_charge_now:{
					Intent myIntent = new Intent(mCtx, FrameActivity.class);
					// Opens FrameActivity with tab_id 3. CLEAR_TOP reuses an existing instance in
					// the task and clears the activities above it; NEW_TASK allows a non-activity
					// context to start it.
					myIntent.putExtra("tab_id", 3);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
					mCtx.startActivity(myIntent);
					alertDialog.dismiss();
				}
					break;
				default:
					break;
				}
			}
		};
		alertDialog.findViewById(R.id.btn_charge_now).setOnClickListener(listener);
		alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		alertDialog.show();
		return alertDialog;
	}
}
