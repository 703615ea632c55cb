package org.cocos2dx.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.api.content.ResourceDownloader;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.PathUtil;

/**
 * Stand-in for the engine's activity (the Cocos2d-x scene is not rebuilt). It reports what the
 * scene would: a tap on the surface calls doSend(id), and doAnimationPlayEnd() is called once the
 * animation's files are in place. An animation that is neither built in nor downloaded is fetched
 * first through ResourceDownloader; a failed download shows its error and closes the screen.
 */
public abstract class Cocos2dxActivity extends Activity {

	protected MYAnimation mAnimationData;
	protected Dialog alertDialog;

	private final Handler mDownloadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MessageCenter.MSG_UPDATE_ANIMATION_DOWNLOAD_INFO && msg.arg1 == 100 && isMine(msg.obj)) {
				play();
			} else if (msg.what == MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO && isMine(((Object[]) msg.obj)[0])) {
				Toast.makeText(Cocos2dxActivity.this, (String) ((Object[]) msg.obj)[1], Toast.LENGTH_SHORT).show();
				doExit();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnimationData = (MYAnimation) getIntent().getSerializableExtra("animation_data");
		setContentView();
		getCocos2dxGLSurfaceView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend(String.valueOf(mAnimationData.getId()));
			}
		});
		long id = mAnimationData.getId();
		if (MiYouApp.Instance().isBuiltinAnimation(id) || PathUtil.hasDownloadedAnimation(id)) {
			play();
		} else {
			MessageCenter.addNewObserver(mDownloadHandler);
			ResourceDownloader.Intance().doDownloadAnimation(id);
		}
	}

	private boolean isMine(Object id) {
		return Long.valueOf(mAnimationData.getId()).equals(id);
	}

	/**
	 * The scene plays the animation; its end is reported from the main loop, after the screen's
	 * own start.
	 */
	private void play() {
		MessageCenter.removeObserver(mDownloadHandler);
		mDownloadHandler.post(new Runnable() {
			@Override
			public void run() {
				doAnimationPlayEnd();
			}
		});
	}

	public void doExit() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doOnKeyBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		MessageCenter.removeObserver(mDownloadHandler);
		super.onDestroy();
	}

	public abstract void setContentView();

	public abstract Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView();

	public abstract Cocos2dxEditText getCocos2dxEditText();

	public abstract void doSend(String animationId);

	public abstract void doAnimationPlayEnd();

	public abstract void doOnKeyBackPressed();
}
