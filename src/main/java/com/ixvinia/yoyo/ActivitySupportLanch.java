/*
 * Base class for the splash screen: it runs app start-up off the main thread and reports the
 * outcome to the subclass. onCreate starts a background HandlerThread and posts MSG_APP_INIT to
 * it. The worker runs AppLancher.doLanch, applies the online config, waits about half a second,
 * and then posts MSG_INIT_OK or MSG_INIT_ERROR to a main-looper handler. That handler calls
 * doInitOk or doInitFailed. The worker thread quits after its single init message, so the sequence
 * runs once per onCreate.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixvinia.yoyo.api.exception.AppInitException;
import com.ixvinia.yoyo.api.exception.ToastException;
import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.server.beans.NotificationMessageDataList;
import com.ixvinia.yoyo.api.server.beans.UmengConfigOnLineMessage;
import com.ixvinia.yoyo.api.util.AppSharedReference;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.ixvinia.yoyo.api.util.StringUtil;
import com.ixvinia.yoyo.app.AppLancher;
import com.umeng.analytics.MobclickAgent;

import net.ecom.android.EcomManager;

public abstract class ActivitySupportLanch extends ActivitySupportedUmeng {
	
	/**
	 * MSG_APP_INIT is handled on the worker thread; the other two codes come back to the main
	 * thread.
	 */
	static final int MSG_APP_INIT = 0;
	static final int MSG_INIT_ERROR = 1;
	static final int MSG_INIT_OK = 2;
	private HandlerThread mLoadDataThread = null;
	private AppLancher mAppLancher = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAppLancher = new AppLancher();
		
		EcomManager.getInstance(this).init("YOUR_ECOM_APP_ID", "YOUR_ECOM_APP_SECRET", false);
		
		mLoadDataThread = new HandlerThread("app_init_thread", 5);
		mLoadDataThread.start();
		
		// Bound to the main looper, so doInitOk and doInitFailed run on the UI thread even though
		// the work finishes on the worker.
		final Handler mainHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what) {
				
				case MSG_INIT_ERROR:
					// For errors, obj holds the text to show: either the server's message or a
					// local string resource.
					String errMsg = (String) msg.obj;
					doInitFailed(errMsg);
					break;
					
				case MSG_INIT_OK:
					doInitOk();
					break;
				}
			}
		};
		// The thread was started just above because HandlerThread.getLooper waits for a running
		// thread's looper and has none to return otherwise.
		Handler workerHandler = new Handler(mLoadDataThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case MSG_APP_INIT:
					
					try {
						mAppLancher.doLanch(null);
						// Once the launch has succeeded, the online config is applied.
						doUpdateConfigOnLine();
						// Ten sleeps of 50 ms each keep the splash on screen for at least about
						// 500 ms after the launch work finishes.
						for (int i=0;i<10;i++) {//在这里添加一些这个闪屏UI显示时间
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						mainHandler.sendEmptyMessage(MSG_INIT_OK); 
							
					} catch (ToastException e) {
						e.printStackTrace();
						mainHandler.sendMessage(
								Message.obtain(mainHandler, MSG_INIT_ERROR, e.getServerErrorMsg()));
					} catch (AppInitException e) {
						e.printStackTrace();
						mainHandler.sendMessage(
								Message.obtain(mainHandler, MSG_INIT_ERROR, 
										ResouceUtil.loadStringById(R.string.err_msg_data_init_err)));
					}
					
					// Reached after success or either handled failure, so the worker thread ends
					// once init has been reported.
					mLoadDataThread.quit();
					
					break;
				}
			}
		};
		workerHandler.sendEmptyMessage(MSG_APP_INIT); 
	}
	
	/**
	 * Reads the "config-online" parameter from Umeng and applies it. An empty value only refreshes
	 * the notification messages. Otherwise the splash background is replaced, or cleared when
	 * absent. The server, image and resource URLs for the current channel overwrite the app's
	 * values only when they are non-empty.
	 */
	public void doUpdateConfigOnLine() {
		
		String value = MobclickAgent.getConfigParams(this, "config-online");
		AppSharedReference appRefers = MiYouApp.Instance().getAppReference();
		if (StringUtil.isNullOrEmpty(value)) {
			appRefers.upateNotificationMessages();
		} else {
			
			UmengConfigOnLineMessage msg = null;
			try {
				msg = (UmengConfigOnLineMessage) JSONMessageUtil.parse(value, UmengConfigOnLineMessage.class);
			} catch (Exception e) {
			}
			if (msg != null) {
				UmengConfigOnLineMessage.ChangeSplashBgMessage splashBgMsg = msg.getChangeSplashBgMsg();
				if (splashBgMsg != null) {
					appRefers.setChangeSplashBgMessage(splashBgMsg);
				} else {
					// Cleared explicitly so that a splash background stored earlier does not stay
					// in effect once the config drops it.
					appRefers.setChangeSplashBgMessage(null);
				}
				
				String serverUrl = msg.getServerUrl(MiYouApp.Instance().getChannelId());
				if (!StringUtil.isNullOrEmpty(serverUrl)) {
					MiYouApp.Instance().setBaseServerUrl(serverUrl);
				}
				
				String baseImageUrl = msg.getBaseImageUrl(MiYouApp.Instance().getChannelId());
				if (!StringUtil.isNullOrEmpty(baseImageUrl)) {
					MiYouApp.Instance().setBaseImageUrl(baseImageUrl);
				}
				//resourceUrl
				String resourceUrl = msg.getResourceUrl(MiYouApp.Instance().getChannelId());
				if (!StringUtil.isNullOrEmpty(resourceUrl)) {
					MiYouApp.Instance().setResourceUrl(resourceUrl);
				}
				
				NotificationMessageDataList notificationList = msg.getNotificationDataList();
				if (notificationList != null) {
					// Notifications from the config are added to the stored ones rather than
					// replacing them.
					appRefers.addNotificationMessages(notificationList.getMsgDataList());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Called on the main thread with the error text taken from the failed init.
	 */
	public abstract void doInitFailed(String errMsg);
	
	public abstract void doInitOk();
}
