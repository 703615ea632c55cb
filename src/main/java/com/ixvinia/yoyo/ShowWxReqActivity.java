/*
 * Plays an animation that was received and, when it ends, either shows a one-time help prompt or
 * leaves. The extra "is_start_from_weixin" chooses which app's "already picked an animation" flag
 * is checked. doAnimationPlayEnd reads and clears the first-receive flag on the main thread. If
 * this is the first receipt and the user has not yet picked from that app, a help dialog is shown;
 * otherwise the screen exits. In the dialog, OK opens PickAnimationHelpActivity and exits, while
 * the Cancel button or cancelling the dialog just exits.
 */
package com.ixvinia.yoyo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixvinia.yoyo.api.util.ResouceUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 打开微信后自动显示该表情
 */
public class ShowWxReqActivity extends Cocos2dxActivity {
	static{
		System.loadLibrary("scene");
	}
	
	/**
	 * Only meaningful after onCreate. There a missing extra counts as true, which means the WeChat
	 * branch.
	 */
	private boolean isStartedFromWeixin=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isStartedFromWeixin=this.getIntent().getBooleanExtra("is_start_from_weixin", true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from finishAD is swallowed, so destroying the activity is never
		// interrupted by it.
		try{
			MiYouApp.Instance().getAppReference().finishAD();
		}catch(Exception ex){}
	}
	
	@Override
	public void setContentView(){
		setContentView(R.layout.show_wx_resp_layout);
	}

	@Override
	public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
		return (Cocos2dxGLSurfaceView) this.findViewById(R.id.gl_canvas);
	}

	@Override
	public Cocos2dxEditText getCocos2dxEditText() {
		return (Cocos2dxEditText) this.findViewById(R.id.txt_edit);
	}

	protected void showOrHideSendView(){
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void showSendInWeiXinHelpView(){
		// The old dialog is dismissed before a new one replaces it in the shared field.
		if(alertDialog!=null){
			alertDialog.dismiss();
		}
		
		View.OnClickListener l=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id=v.getId();
				// OK opens the help screen first and then closes this one, so the user lands on
				// the help.
				if(id==R.id.btn_ok){
					Intent it=new Intent(ShowWxReqActivity.this
							, PickAnimationHelpActivity.class);
					ShowWxReqActivity.this.startActivity(it);
					ShowWxReqActivity.this.doExit();
				}else if(id==R.id.btn_cancel){
					ShowWxReqActivity.this.doExit();
				}
			}
		};
		
		this.alertDialog = new Dialog(ShowWxReqActivity.this, R.style.dialog_noboder);
		this.alertDialog.setContentView(R.layout.show_pick_animation_dialog_layout);
		
		TextView txtMsg=(TextView) this.alertDialog.findViewById(R.id.txt_desc_edit);
		txtMsg.setText(Html.fromHtml(ResouceUtil.loadStringById(R.string.pick_animation_dialog_tip)));
		
		this.alertDialog.findViewById(R.id.btn_ok).setOnClickListener(l);
		this.alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(l);
		
		// Cancelling the dialog, for example with Back, exits just like the Cancel button.
		this.alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ShowWxReqActivity.this.doExit();
			}
		});
		
		this.alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The field is cleared only if it still points at this dialog.
				if(dialog==ShowWxReqActivity.this.alertDialog){
					ShowWxReqActivity.this.alertDialog=null;
				}
			}
		});
		this.alertDialog.show();
	}
	
	/**
	 * Same dialog, layout and text as the WeChat prompt; only the flag that led here is different.
	 */
	private void showSendInYiXinHelpView(){
		if(this.alertDialog!=null){
			alertDialog.dismiss();
		}
		
		View.OnClickListener l=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id=v.getId();
				if(id==R.id.btn_ok){
					Intent it=new Intent(ShowWxReqActivity.this
							, PickAnimationHelpActivity.class);
					ShowWxReqActivity.this.startActivity(it);
					ShowWxReqActivity.this.doExit();
				}else if(id==R.id.btn_cancel){
					ShowWxReqActivity.this.doExit();
				}
			}
		};
		
		alertDialog = new Dialog(ShowWxReqActivity.this, R.style.dialog_noboder);
		this.alertDialog.setContentView(R.layout.show_pick_animation_dialog_layout);
		
		TextView txtMsg=(TextView) this.alertDialog.findViewById(R.id.txt_desc_edit);
		txtMsg.setText(Html.fromHtml(ResouceUtil.loadStringById(R.string.pick_animation_dialog_tip)));
		
		alertDialog.findViewById(R.id.btn_ok).setOnClickListener(l);
		alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(l);
		
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ShowWxReqActivity.this.doExit();
			}
		});
		
		alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(dialog==ShowWxReqActivity.this.alertDialog){
					ShowWxReqActivity.this.alertDialog=null;
				}
			}
		});
		alertDialog.show();
	}
	
	@Override
	public void doSend(String animationId){
	
	}

	@Override
	public void doAnimationPlayEnd() {
		// Posting to the main looper runs the decision on the UI thread, where the dialogs must be
		// created.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean isReceivedAnimationFirst=MiYouApp.Instance().getAppReference().isReceivedAnimationFirst();
				// The flag is read first and then cleared, so the prompt can appear only once. On
				// the first receipt it reads true and is set to false, and every later receipt
				// reads false and exits.
				MiYouApp.Instance().getAppReference().setFirstReceiveAnimation(false);
				if(ShowWxReqActivity.this.isStartedFromWeixin){
					boolean isHasRickedAnimationFromWeiXin=MiYouApp.Instance().getAppReference().isHasRickedAnimationFromWeiXin();
					if(isReceivedAnimationFirst&&!isHasRickedAnimationFromWeiXin){
						//第一次收到表情并且没有从微信主动引用过
						ShowWxReqActivity.this.showSendInWeiXinHelpView();
					}else{
						ShowWxReqActivity.this.doExit();
					}
				}else{
					boolean isHasRickedAnimationFromYiXin=MiYouApp.Instance().getAppReference().isHasRickedAnimationFromYiXin();
					if(isReceivedAnimationFirst&&!isHasRickedAnimationFromYiXin){
						//第一次收到表情并且没有从易信主动引用过
						ShowWxReqActivity.this.showSendInYiXinHelpView();
					}else{
						ShowWxReqActivity.this.doExit();
					}
				}
			}
		});
	}

	@Override
	public void doOnKeyBackPressed() {
		
	}
}
