/*
 * Runs the settings tab: a list of rows that open help, about, FAQ and app-settings screens, send
 * feedback, rate the app in the market, clear the cache and check for updates. Every row routes
 * its click to onClick, which tells rows apart by view identity. The update check shares the
 * dialog field and the cancel flag across onClick, the dialog listeners and onUpdateReturned, so a
 * late result after a cancel shows nothing. initView runs in both onCreate and onResume, so row
 * visibility follows the current app preferences each time the screen returns.
 */
package com.ixvinia.yoyo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixvinia.yoyo.api.util.AppUISharedReference;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class TabSettingsActivity extends ActivitySupportedUmeng implements
		View.OnClickListener, UmengUpdateListener {

	/**
	 * Clickable rows of the screen; onClick compares the clicked view to these by reference, so
	 * initView must assign them before setListener registers the listener.
	 */
	private View vFeedBack, vWelcome, vAbout, vVersion, vRate, vActivateApp,
			vClearCache, vFAQ;
	/**
	 * Badge on the FAQ row; onClick treats its visibility as the sign that the FAQ tip preference
	 * has not yet been cleared.
	 */
	private View vFAQNewFlag;

	/**
	 * Non-null only while an update check dialog is on screen; onClick ignores taps on the version
	 * row while it is set, so only one check runs at a time.
	 */
	private ProgressDialog checkingUpdateDialog = null;
	/**
	 * Set when the user cancels the check dialog so onUpdateReturned drops the result; reset to
	 * false at the start of every new check.
	 */
	private boolean checkingUpdateCanceled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_tab_settings_act);
		initView();
		setListener();
	}

	private void setListener() {
		vFeedBack.setOnClickListener(this);
		vWelcome.setOnClickListener(this);
		vAbout.setOnClickListener(this);
		vRate.setOnClickListener(this);
		vActivateApp.setOnClickListener(this);
		vVersion.setOnClickListener(this);
		vClearCache.setOnClickListener(this);
		vFAQ.setOnClickListener(this);
	}

	/**
	 * Calling this again from onResume finds the same view objects, so the listeners set once in
	 * onCreate stay attached while the visibility of the activation row and the FAQ badge is
	 * re-read.
	 */
	private void initView() {
		vFeedBack = findViewById(R.id.v_feedback);
		vWelcome = findViewById(R.id.v_welcome);
		vAbout = findViewById(R.id.v_about);
		vVersion = findViewById(R.id.v_checkversion);
		vRate = findViewById(R.id.v_rate);
		vActivateApp = findViewById(R.id.v_actived_application);
		// The activation row is shown only when the app preference allows it; otherwise it is GONE
		// and takes no space.
		vActivateApp
				.setVisibility(MiYouApp.Instance().getAppReference()
						.isShowActivated() ? View.VISIBLE : View.GONE);
		vFAQ = findViewById(R.id.v_faq);
		vClearCache = findViewById(R.id.v_clear_cache);

		vFAQNewFlag = findViewById(R.id.v_new_flag);
		AppUISharedReference refers = MiYouApp.Instance().getUIReference();
		vFAQNewFlag.setVisibility(refers.isShowFAQUpdateTip() ? View.VISIBLE
				: View.GONE);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == vWelcome) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		} else if (v == vFeedBack) {
			UMFeedbackService.openUmengFeedbackSDK(this);
		} else if (v == vAbout) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (v == vVersion) {
			// Skipped while a dialog exists, so repeated taps cannot start overlapping checks.
			if (checkingUpdateDialog == null) {
				checkingUpdateCanceled = false;
				checkingUpdateDialog = new ProgressDialog(this);
				checkingUpdateDialog.setCancelable(true);
				checkingUpdateDialog.setMessage(ResouceUtil
						.loadStringById(R.string.check_new_version));
				checkingUpdateDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Marks the pending result to be ignored and frees the guard so
								// the next tap can start a fresh check.
								checkingUpdateCanceled = true;
								checkingUpdateDialog = null;
							}
						});

				checkingUpdateDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Clears the field only when it still refers to this dialog, so
								// dismissing an older dialog cannot release the guard held by a
								// newer one.
								if (dialog == checkingUpdateDialog) {
									checkingUpdateDialog = null;
								}
							}
						});

				// The dialog is shown before the check starts, so it exists when onUpdateReturned
				// dismisses it.
				checkingUpdateDialog.show();
				doCheckUpdate();
			}
		} else if (v == vRate) {
			// Uses the market scheme with this app's package; when no app can handle it,
			// startActivity throws and the toast is shown instead.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.not_support_rate_us,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == vActivateApp) {
			Intent intent = new Intent(this, ApplicationSettingActivity.class);
			startActivity(intent);
		} else if (v == vClearCache) {
			// Cache deletion runs off the UI thread; the empty-string argument is not read by
			// doInBackground.
			new ClearCacheTask().execute("");
		} else if (v == vFAQ) {
			// Clears the stored tip and hides the badge on the first visit, so the badge shows
			// only until the FAQ has been opened once.
			if (vFAQNewFlag.getVisibility() == View.VISIBLE) {
				AppUISharedReference refers = MiYouApp.Instance()
						.getUIReference();
				refers.setIsShowFAQUpdateTip(false);
				vFAQNewFlag.setVisibility(View.GONE);
			}
			Intent intent = new Intent(this, FAQActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The outcome comes back through onUpdateReturned; auto popup is turned off so this activity
	 * picks the response, and the Wi-Fi-only limit is turned off so the check also runs on mobile
	 * data.
	 */
	private void doCheckUpdate() {
		// 检查在线更新
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	@Override
	protected void onDestroy() {
		Log.d("TEST", "TabSettings onDestroy");
		super.onDestroy();
	}

	/**
	 * Dismisses the dialog first, which through its dismiss listener frees the guard; a status
	 * other than the four listed shows nothing.
	 */
	@Override
	public void onUpdateReturned(int updateStatus,
			UpdateResponse updateInfo) {
		if (checkingUpdateDialog != null) {
			checkingUpdateDialog.dismiss();
		}

		// A result that arrives after the user cancelled is dropped here, so no update dialog or
		// toast appears.
		if (checkingUpdateCanceled) {
			return;
		}

		switch (updateStatus) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(TabSettingsActivity.this,
					updateInfo);
			break;
		case 1: // has no update
			Toast.makeText(
					TabSettingsActivity.this,
					ResouceUtil
							.loadStringById(R.string.has_no_higher_version),
					Toast.LENGTH_SHORT).show();
			break;
		case 2: // none wifi
			Toast.makeText(TabSettingsActivity.this,
					ResouceUtil.loadStringById(R.string.err_not_wifi),
					Toast.LENGTH_SHORT).show();
			break;
		case 3: // time out
			Toast.makeText(TabSettingsActivity.this,
					ResouceUtil.loadStringById(R.string.err_net_timeout),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Shows an indeterminate dialog, deletes the files under the app root path on a worker thread
	 * when storage is ready, then dismisses the dialog and shows a result toast.
	 */
	private class ClearCacheTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Stays -1 unless doInBackground finds a specific cause; onPostExecute uses it only when
		 * positive.
		 */
		private int errMsgId = -1;
		private ProgressDialog mProgressDialog = null;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = true;
			if (FileUtils.sdcardReady(getApplicationContext())) {
				FileUtils.deleteFiles(new File(PathUtil.getAppRootPath()));
			} else {
				errMsgId = R.string.sdcard_not_ready_tip;
				isSuccess = false;
			}

			return isSuccess;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(TabSettingsActivity.this);
			mProgressDialog.setMessage(ResouceUtil
					.loadStringById(R.string.clear_cache_is_doing));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				try {
					// Any exception from dismiss is swallowed so the result toast still shows.
					mProgressDialog.dismiss();
				} catch (Exception e) {

				}

				if (result) {
					Toast.makeText(TabSettingsActivity.this,
							R.string.clear_cache_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					// For example, when storage is not ready errMsgId holds the storage tip and
					// that text is shown; with errMsgId still -1 the generic failure text is used.
					Toast.makeText(TabSettingsActivity.this,
							errMsgId > 0 ? errMsgId : R.string.clear_cache_failed,
									Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
