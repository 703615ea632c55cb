/*
 * Hosts a Cocos2d-x scene from the native "scene" library and lets the user send the current
 * animation back to WeChat. onCreate creates the WeChat API handle and reads the caller's
 * "wx_bundle", and onNewIntent refreshes it. Unless ads are removed, onCreate also loads a Baidu
 * interstitial that is shown when playback ends and reloaded after each dismissal. doSend opens an
 * edit dialog whose send button leads to send(), which ends in an install guide, a WeChat response
 * or a balance dialog. Each of those ends by exiting and finishing every started activity. The
 * alertDialog field lets only one such dialog show at a time.
 */
package com.ixvinia.yoyo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ResponseMsgToWxActivity extends Cocos2dxActivity {
    static{
        // Loaded when the class initializes, before any instance's onCreate, so the native scene
        // code exists before the Cocos2dx base class starts it.
        System.loadLibrary("scene");
    }
    /**
     * WeChat handle, created in onCreate and passed to WeChatUtil when the response is sent.
     */
    private IWXAPI api;
    /**
     * The caller's request data, passed on with the response; stays null if the intent has no
     * "wx_bundle" extra.
     */
    private Bundle wxBundle=null;
    /**
     * Created only when ads are not removed at onCreate; otherwise it stays null.
     */
    private InterstitialAd interAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        wxBundle=getIntent().getBundleExtra("wx_bundle");

        // The ad is set up only when the purchase check says ads have not been removed.
        if(!PayCertificateUtil.Instance(this.getApplicationContext()).isADRemoved()) {
            InterstitialAd.setAppSid(this, "BAIDU_APP_SID");
            InterstitialAd.setAppSec(this, "BAIDU_APP_SID");

            interAd = new InterstitialAd(this);
            interAd.setListener(new InterstitialAdListener() {

                /**
                 * 当广告无法正常加载，或无广告可填充时触发
                 */
                @Override
                public void onAdFailed(String arg0) {
                    Log.i("InterstitialAd", "onAdFailed");
                }

                @Override
                public void onAdPresent() {
                    // 广告已经展现
                    Log.i("InterstitialAd", "onAdPresent");

                }

                @Override
                public void onAdDismissed() {
                    // 广告已关闭，重新加载下一条
                    Log.i("InterstitialAd", "onAdDismissed");
                    // Reloading here means a fresh ad can be ready for the next time playback
                    // ends.
                    interAd.loadAd();
                }

                @Override
                public void onAdClick(InterstitialAd arg0) {
                    // 当用户点击广告时，触发。
                    Log.i("InterstitialAd", "onAdClick");
                }

                @Override
                public void onAdReady() {
                    // 广告已经准备就绪，此时可以调用showAd()展现广告
                    Log.i("InterstitialAd", "onAdReady");
                }

            });
            // This only starts loading; the ad is shown later, in doAnimationPlayEnd, once
            // isAdReady is true.
            interAd.loadAd();
        }

    }

    @Override
    protected void onNewIntent(Intent intent){
        // setIntent must come first so getIntent below returns the new intent rather than the
        // launching one's old bundle.
        setIntent(intent);
        super.onNewIntent(intent);
        wxBundle=getIntent().getBundleExtra("wx_bundle");
    }


    /**
     * Picks one of three outcomes: an install guide if WeChat is missing, a direct response, or a
     * balance dialog if payment fails.
     */
    private void send(){
        // Skips the call while a tracked dialog is still showing, so a repeated tap does not stack
        // dialogs.
        if(alertDialog==null||(!alertDialog.isShowing())){
            if(!WeChatUtil.isWeChatInstalled(getApplicationContext())){
                Dialog d=WeChatUtil.doGuideWeChatInstalled(ResponseMsgToWxActivity.this);
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clears the field only if it still holds this dialog, so a newer dialog
                        // stored meanwhile stays tracked.
                        if(dialog==alertDialog){
                            alertDialog=null;
                        }
                        // Exits the scene, finishes every started activity, then empties the
                        // shared list so it no longer holds finished activities.
                        ResponseMsgToWxActivity.this.doExit();
                        List<Activity> activitys= MiYouApp.Instance().getStartedActivitys();
                        for(Activity activity:activitys){
                            activity.finish();
                        }
                        activitys.clear();
                    }
                });
                // Stored so doSend and send see a showing dialog and do nothing until it is
                // dismissed.
                alertDialog=d;
            }else{
                try {
                    // On success the callback exits and finishes all started activities, the same
                    // way the dialog paths do.
                    WeChatUtil.responseAnimationFromWeChatSticker(api,ResponseMsgToWxActivity.this,mAnimationData,wxBundle,new WeChatUtil.onWXMessageResponseCallBack() {
                        @Override
                        public void doResponseMessageFinished() {
                            ResponseMsgToWxActivity.this.doExit();
                            List<Activity> activitys= MiYouApp.Instance().getStartedActivitys();
                            for(Activity activity:activitys){
                                activity.finish();
                            }
                            activitys.clear();
                        }
                    });
                } catch (PayCertificateUtil.BalanceNotEnoughException e) {
                    // Shows the animation's price in the dialog; dismissing it exits the same way
                    // as the other paths.
                    Dialog d=WeChatUtil.showBalanceNotEnoughDialog(ResponseMsgToWxActivity.this,mAnimationData.getPrice());
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(dialog==alertDialog){
                                alertDialog=null;
                            }
                            ResponseMsgToWxActivity.this.doExit();
                            List<Activity> activitys= MiYouApp.Instance().getStartedActivitys();
                            for(Activity activity:activitys){
                                activity.finish();
                            }
                            activitys.clear();
                        }
                    });
                    alertDialog=d;
                }
            }

        }
    }


    @Override
    public void setContentView(){
        // This layout must contain gl_canvas and txt_edit, which the two getters below look up.
        setContentView(R.layout.send_wx_layout);
    }

    @Override
    public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView(){
        return  (Cocos2dxGLSurfaceView)this.findViewById(R.id.gl_canvas);
    }

    @Override
    public Cocos2dxEditText getCocos2dxEditText() {
        return (Cocos2dxEditText) findViewById(R.id.txt_edit);
    }

    @Override
    public  void doSend(String animationId){
        if(alertDialog==null||(!alertDialog.isShowing())){
            View.OnClickListener l = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    // After dismiss the edit dialog no longer shows, so send's guard passes. send
                    // may then store a new dialog in alertDialog before the old dialog's dismiss
                    // listener runs. That listener then fails its identity check and leaves the
                    // new dialog tracked.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                    if (id == R.id.btn_send_weixin) {
                        send();
                    }
                }
            };

            alertDialog=new Dialog(ResponseMsgToWxActivity.this,R.style.dialog_noboder);
            alertDialog.setTitle(R.string.tip);
            alertDialog.setContentView(R.layout.animation_send_context_dialog_layout);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(dialog==alertDialog){
                        alertDialog=null;
                    }

                }

            });

            EditText txtDescEdit=(EditText)alertDialog.findViewById(R.id.txt_desc_edit);
            // Pre-filled with the current description. Each edit is written back at once, so send
            // uses the edited text.
            txtDescEdit.setText(mAnimationData.getDesc());
            txtDescEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mAnimationData.setDesc(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            // Only the send button gets the listener, so in onClick only that id leads to send().
            alertDialog.findViewById(R.id.btn_send_weixin).setOnClickListener(l);


            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doAnimationPlayEnd() {
        // Posting to the main looper shows the ad on the UI thread whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable(){

            @Override
            public void run() {
                // interAd exists only if ads were not removed at onCreate; the check is repeated
                // here before it is used.
                if(!PayCertificateUtil.Instance(ResponseMsgToWxActivity.this.getApplicationContext()).isADRemoved()){
                    if(interAd.isAdReady()){
                            interAd.showAd(ResponseMsgToWxActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void doOnKeyBackPressed() {
        // Back presses get the default activity behavior.
        super.onBackPressed();
    }
}
