/*
 * Answers a sticker request that came from WeChat with the current animation. onCreate and
 * onNewIntent keep the request bundle sent under "wx_bundle". doSend shows a dialog where the
 * description can be edited, and its send button calls send(). send() either guides the user to
 * install WeChat or passes api, mAnimationData and that bundle to WeChatUtil. The inherited
 * alertDialog field is shared by every dialog here, and while one is showing no new send can
 * start. Each way out of send() calls doExit and finishes every activity in MiYouApp's started
 * list.
 */
package com.ixvinia.yoyo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 回应来自微信的表情
 *
 */
public class ResponseWeixinMsgToWxActivity extends Cocos2dxActivity {
	private IWXAPI api;
	/**
	 * Stays null if the intent carries no "wx_bundle" extra, and is passed to WeChatUtil as it is.
	 */
	private Bundle wxBundle=null;
	
	static{
		// Runs once when the class is initialised, so the native "scene" library is loaded before
		// any instance's onCreate.
		System.loadLibrary("scene");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		Intent it=this.getIntent();
		this.wxBundle=it.getBundleExtra("wx_bundle");
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first so that getIntent below returns the new intent and not the one
		// that first launched this activity.
		this.setIntent(intent);
		super.onNewIntent(intent);
		wxBundle=getIntent().getBundleExtra("wx_bundle");
	}
	private void send(){
		if(MiYouApp.Instance().getAppReference().isFirstSend()){
			MiYouApp.Instance().getAppReference().setIsFirstSend(false);
		}
		// While any dialog held in alertDialog is on screen, a second send is ignored.
		if(alertDialog!=null&&alertDialog.isShowing()){
			return;
		}
		if(WeChatUtil.isWeChatInstalled(getApplicationContext())==false){
			// Without WeChat there is nothing to respond to, so dismissing the install guide
			// closes this screen and every started activity.
			Dialog d=WeChatUtil.doGuideWeChatInstalled(ResponseWeixinMsgToWxActivity.this);
			d.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The field is cleared only if it still holds this dialog, so a newer dialog
					// stored there is not lost.
					if(dialog==alertDialog){
						alertDialog=null;
					}
					ResponseWeixinMsgToWxActivity.this.doExit();
					List<Activity> l=MiYouApp.Instance().getStartedActivitys();
					for(Activity act:l){
						act.finish();
					}
					// The list is emptied after finishing its activities so it does not keep
					// references to them.
					l.clear();
				}
			});
			// Storing the guide dialog makes the showing checks block further sends until it is
			// dismissed.
			alertDialog=d;
		}else{
			try{
				WeChatUtil.responseAnimationFromWeChatSticker(api
						,this
						, mAnimationData
						, wxBundle
						, new WeChatUtil.onWXMessageResponseCallBack() {
					@Override
					public void doResponseMessageFinished() {
						ResponseWeixinMsgToWxActivity.this.doExit();
						List<Activity> l=MiYouApp.Instance().getStartedActivitys();
						for(Activity act:l){
							act.finish();
						}
						l.clear();
					}
				});
			}catch(PayCertificateUtil.BalanceNotEnoughException balanceex){
				// A shortage of balance shows the animation's price. Dismissing that dialog ends
				// the flow the same way a finished response does.
				Dialog d=WeChatUtil.showBalanceNotEnoughDialog(ResponseWeixinMsgToWxActivity.this, mAnimationData.getPrice());
				d.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(dialog==alertDialog){
							alertDialog=null;
						}
						ResponseWeixinMsgToWxActivity.this.doExit();
						List<Activity> l=MiYouApp.Instance().getStartedActivitys();
						for(Activity act:l){
							act.finish();
						}
						l.clear();
					}
				});
				alertDialog=d;
			}
		}
	}

	@Override
	public void setContentView(){
		setContentView(R.layout.send_wx_layout);
	}

	@Override
	public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
		return (Cocos2dxGLSurfaceView) this.findViewById(R.id.gl_canvas);
	}

	@Override
	public Cocos2dxEditText getCocos2dxEditText() {
		return (Cocos2dxEditText) this.findViewById(R.id.txt_edit);
	}

	@Override
	public void doSend(String animationId) {
		if(alertDialog!=null&&alertDialog.isShowing()){
			return;
		}

		View.OnClickListener l=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id=v.getId();
				// The description dialog is dismissed before send(), so its own showing check does
				// not stop the send.
				if(alertDialog!=null){
					alertDialog.dismiss();
				}
				if(id==R.id.btn_send_weixin){
					send();
				}
			}
		};
		
		this.alertDialog=new Dialog(ResponseWeixinMsgToWxActivity.this, R.style.dialog_noboder);
		this.alertDialog.setTitle(R.string.tip);
		this.alertDialog.setContentView(R.layout.animation_send_context_dialog_layout);
		this.alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(dialog==ResponseWeixinMsgToWxActivity.this.alertDialog){
					ResponseWeixinMsgToWxActivity.this.alertDialog=null;
				}
			}
		});
		
		final EditText desc=(EditText) this.alertDialog.findViewById(R.id.txt_desc_edit);
		desc.setText(mAnimationData.getDesc());
		desc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke writes the text back into mAnimationData, so send() uses the
				// description as last edited.
				mAnimationData.setDesc(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.alertDialog.findViewById(R.id.btn_send_weixin).setOnClickListener(l);
		this.alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void doAnimationPlayEnd() {
		
	}

	@Override
	public void doOnKeyBackPressed() {
		// Back keeps the default Activity behaviour.
		ResponseWeixinMsgToWxActivity.super.onBackPressed();
	}
}
