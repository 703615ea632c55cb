/*
 * Lets the user send the current animation to WeChat. doSend opens a dialog for the description,
 * bound to mAnimationData. Its send button checks that WeChat is installed and then calls
 * sendWeixin, which hands the data to WeChatUtil. If WeChat is missing, the install guide only
 * clears alertDialog and this screen stays open. doExit runs only after the balance-shortage
 * dialog is dismissed.
 */
package com.ixvinia.yoyo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 发送消息到微信
 */
public class SendMessageToWxActivity extends Cocos2dxActivity {
	private IWXAPI wxApi;
	
	static{
		System.loadLibrary("scene");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
	}
	private void sendWeixin() {
		try {
			// If the balance is too low, this throws BalanceNotEnoughException. The catch then
			// shows the price, and closing that dialog leaves this screen.
			WeChatUtil.sendAnimationFromWeChatSticker(wxApi, this,mAnimationData);
		} catch (PayCertificateUtil.BalanceNotEnoughException e) {
			Dialog d=WeChatUtil.showBalanceNotEnoughDialog(SendMessageToWxActivity.this, mAnimationData.getPrice());
			d.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(dialog==alertDialog){
						alertDialog=null;
					}
					SendMessageToWxActivity.this.doExit();
				}
			});
			alertDialog=d;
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
		if(MiYouApp.Instance().getAppReference().isFirstSend()){
			MiYouApp.Instance().getAppReference().setIsFirstSend(false);
		}
		// A new dialog opens only when alertDialog is null. The dismiss listeners that reset it
		// are what make the next send possible.
		if(this.alertDialog==null){
			View.OnClickListener l=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The description dialog is closed before the check, so the guide dialog never
					// stacks on top of it.
					if(alertDialog!=null){
						alertDialog.dismiss();
					}
					int id=v.getId();
					if(id==R.id.btn_send_weixin){
						if(WeChatUtil.isWeChatInstalled(SendMessageToWxActivity.this)==false){
							// The guide is stored in alertDialog so that doSend opens nothing else
							// until the guide is dismissed.
							alertDialog=WeChatUtil.doGuideWeChatInstalled(SendMessageToWxActivity.this);
							alertDialog.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if(dialog==alertDialog){
										alertDialog=null;
									}
								}
							});
						}else{
							SendMessageToWxActivity.this.sendWeixin();
						}
					}
				}
			};
			
			this.alertDialog=new Dialog(SendMessageToWxActivity.this, R.style.dialog_noboder);
			this.alertDialog.setTitle(R.string.tip);
			this.alertDialog.setContentView(R.layout.animation_send_context_dialog_layout);
			this.alertDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(dialog==SendMessageToWxActivity.this.alertDialog){
						SendMessageToWxActivity.this.alertDialog=null;
					}
				}
			});
			
			final EditText desc=(EditText) this.alertDialog.findViewById(R.id.txt_desc_edit);
			desc.setText(mAnimationData.getDesc());
			desc.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Edits go straight into mAnimationData, which sendWeixin sends unchanged.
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
		SendMessageToWxActivity.super.onBackPressed();
	}
}
