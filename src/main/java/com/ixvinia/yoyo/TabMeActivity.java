/*
 * Shows the user's diamond balance and ID, and routes taps to payment, free-diamond offers,
 * settings and a one-time application activation. Points from two offer walls arrive through
 * listener callbacks or a manual refresh. Each path credits positive points as diamonds through
 * PayCertificateUtil, deducts them at the source and broadcasts MSG_OBTAIN_POINTS through
 * MessageCenter. The activity's own Handler receives that and other MessageCenter messages, shows
 * a centered toast and re-reads the balance. A nested AsyncTask fetches a plugin config parsed as
 * JSON and checks the installed plugin against it; otherwise it downloads the plugin APK and
 * verifies it before offering installation.
 */
package com.ixvinia.yoyo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.PointsChangeListener;
import com.dadada.beangold.offers.PointsChangeNotify;
import com.dadada.beangold.offers.PointsManager;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MerryChrimasAction;
import com.ixvinia.yoyo.api.util.FileUtils;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.ixvinia.yoyo.api.util.StringUtil;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import net.umipay.android.UmiPaySDKManager;
import net.umipay.android.UmiPaymentInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TabMeActivity extends ActivitySupportExit implements PointsChangeNotify,PointsChangeListener {
	private TextView txtDiamondCount;
	private TextView txtID;

	/**
	 * Receives MessageCenter broadcasts. It is created in onCreate and removed in onDestroy, so it
	 * is null before onCreate runs.
	 */
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_tab_mine_act);
		// Created in onCreate on the main thread, so handleMessage runs there and may update views
		// directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MessageCenter.MSG_CHARGE_SUCCESS) {
					View toastView = getLayoutInflater().inflate(R.layout.charge_success_toast_view, null);

					TextView txtAdditionInfo = (TextView) toastView.findViewById(R.id.txt_add_info);

					// An arg1 of 1 flags a first-purchase bonus, and arg2 is the count formatted
					// into the tip; for example, arg2 = 20 fills the placeholder with 20. Any
					// other arg1 hides the extra line.
					if (msg.arg1 == 1) {
						String additionInfo = ResouceUtil.loadStringById(R.string.first_buy_bouns_diamonds_tip);

						txtAdditionInfo.setText(Html.fromHtml(String.format(additionInfo, msg.arg2)));

					} else {
						txtAdditionInfo.setVisibility(View.GONE);
					}

					Toast t = new Toast(TabMeActivity.this);
					t.setView(toastView);
					t.setDuration(Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					// The balance is re-read from PayCertificateUtil rather than taken from the
					// message, so the view shows the stored total.
					refreshWeathView();
				} else if (msg.what == MessageCenter.MSG_OBTAIN_POINTS) {

					String obtainDiamondsTip = ResouceUtil.loadStringById(R.string.obtain_diamond_success_tip);
					// arg1 carries the number of points just converted, as set by the refresh
					// button and by both points callbacks.
					obtainDiamondsTip = String.format(obtainDiamondsTip, msg.arg1);
					View toastView = getLayoutInflater().inflate(R.layout.charge_success_toast_view, null);
					TextView txtAdditionInfo = (TextView) toastView.findViewById(R.id.txt_add_info);
					txtAdditionInfo.setVisibility(View.GONE);

					TextView txtInfo = (TextView) toastView.findViewById(R.id.txt_info);

					txtInfo.setText(Html.fromHtml(obtainDiamondsTip));

					Toast t = new Toast(TabMeActivity.this);
					t.setView(toastView);
					t.setDuration(Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					refreshWeathView();
				} else if (msg.what == MessageCenter.MSG_WEALTH_CHANGED) {
					refreshWeathView();
				}
			}
		};

		// initView runs before the points listeners are registered, so txtDiamondCount is bound
		// before any callback can lead to refreshWeathView.
		MessageCenter.addNewObserver(mHandler);
		initView();
		
		PointsManager.getInstance(TabMeActivity.this).registerNotify(TabMeActivity.this);
		OffersManager.setAppSid("YOUR_APP_SID");
		OffersManager.setAppSec("YOUR_APP_SEC");
		OffersManager.setPointsChangeListener(this);
		findViewById(R.id.v_biaoxiang).setVisibility(View.GONE);
	}

	/**
	 * Starts whatever component handles this implicit action. onPostExecute calls it when the task
	 * succeeded and the config marks the action open.
	 */
	private void openBox() {
		Intent intent = new Intent("com.ixvinia.action.ACTION_CHRIMAS");
		startActivity(intent);
	}

	/**
	 * Offers to install the APK saved as chrimas.apk under the app root path. It hands the file to
	 * the system installer by its package-archive MIME type.
	 */
	private void showInstallPluginView() {
		final Dialog alertDialog = new Dialog(TabMeActivity.this, R.style.dialog_noboder);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setContentView(R.layout.install_plugin_tip_dialog);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Uri uri = Uri.fromFile(new File(PathUtil.getAppRootPath(), "chrimas.apk"));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);
			}
		};
		alertDialog.findViewById(R.id.btn_install).setOnClickListener(l);
		alertDialog.show();
	}

	/**
	 * Returns true only when the installed plugin's versionCode equals the config's and its
	 * lower-cased signer string equals the config's md5 value. A null action gives false. If the
	 * package is not installed, getPackageInfo throws NameNotFoundException to the caller instead
	 * of returning false.
	 */
	private boolean checkAppSignature(MerryChrimasAction action) throws PackageManager.NameNotFoundException {
		boolean isRet = false;
		if (action != null) {

			PackageManager packageManager = getPackageManager();
			int verCode = packageManager.getPackageInfo(action.getPluginPackageName(), 0).versionCode;
			String md5 = getSingInfo(action.getPluginPackageName());
			// Only the local value is lower-cased, so the config value must already be lower case
			// to match.
			if (verCode == action.getVerCode() && md5 != null && md5.toLowerCase().equals(action.getMd5())) {
				isRet = true;
			} else {
				isRet = false;
			}
		}
		return isRet;
	}

	private String getSingInfo(String apkName) throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo = getPackageManager().getPackageInfo(apkName, PackageManager.GET_SIGNATURES);
		// Only the first signature is used, so a package with several signers is judged by its
		// first alone.
		Signature sign = packageInfo.signatures[0];
		return parseSignature(sign.toByteArray());
	}

	// Returns the signing certificate's serial number, or null if it cannot be parsed
	private String parseSignature(byte[] signature) {
		String s = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// Signature.toByteArray yields the encoded certificate, so the X.509 factory can
			// rebuild it from those bytes.
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			s = cert.getSerialNumber().toString();

		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Re-run after a successful activation so the label and tip switch without reopening the
	 * screen.
	 */
	private void initAppActivedStatusView() {
		TextView btnActivedApp = (TextView) findViewById(R.id.txt_actived_app_info);
		TextView txtActivedAppText = (TextView) findViewById(R.id.txt_actived_tip);
		boolean isAppActived = PayCertificateUtil.Instance(getApplicationContext()).getUserInfo().isApplicationIsActived();
		if (isAppActived) {
			txtActivedAppText.setVisibility(View.GONE);
			btnActivedApp.setText(R.string.activated_tip_1);
		} else {
			btnActivedApp.setText(R.string.application_actived);

			txtActivedAppText.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		txtID = (TextView) findViewById(R.id.txt_id);
		txtDiamondCount = (TextView) findViewById(R.id.txt_diamond_count);
		String strID = ResouceUtil.loadStringById(R.string.str_id);
		// The IMEI from PayCertificateUtil is shown as the user's ID. The pay button also sends it
		// as both custom info and role ID.
		txtID.setText(Html.fromHtml(String.format(strID, MiYouApp.Instance().getPayCertificateUtil().getIMEI())));

		initAppActivedStatusView();

		TextView txtTip1 = (TextView) findViewById(R.id.txt_delay1_tip);
		txtTip1.setText(Html.fromHtml(ResouceUtil.loadStringById(R.string.charge_delay_tip)));

		findViewById(R.id.v_pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmiPaymentInfo paymentInfo = new UmiPaymentInfo();
				paymentInfo.setCustomInfo(PayCertificateUtil.Instance(getApplicationContext()).getIMEI());

				paymentInfo.setRoleId(PayCertificateUtil.Instance(getApplicationContext()).getIMEI());
				MobclickAgent.onEvent(TabMeActivity.this, "do_pay_action");
				UmiPaySDKManager.showPayView(TabMeActivity.this, paymentInfo);

			}
		});

		findViewById(R.id.v_free_mode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TabMeActivity.this, GetDiamondsActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.v_settings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabMeActivity.this, TabSettingsActivity.class);
				startActivity(intent);

			}
		});

		findViewById(R.id.v_actived_app).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap does nothing when already activated. If activedApplication throws
				// BalanceNotEnoughException, the toast shows balance_not_enough_tip1 and the
				// status view is left unchanged.
				boolean isAppActived = PayCertificateUtil.Instance(getApplicationContext()).isAppActived();
				if (!isAppActived) {
					try {
						PayCertificateUtil.Instance(getApplicationContext()).activedApplication();

						View toastView = getLayoutInflater().inflate(R.layout.charge_success_toast_view, null);
						TextView txtAdditionInfo = (TextView) toastView.findViewById(R.id.txt_add_info);
						txtAdditionInfo.setVisibility(View.GONE);

						TextView txtInfo = (TextView) toastView.findViewById(R.id.txt_info);

						txtInfo.setText(R.string.activated_success);

						Toast t = new Toast(TabMeActivity.this);
						t.setView(toastView);
						t.setDuration(Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();

						initAppActivedStatusView();
					} catch (PayCertificateUtil.BalanceNotEnoughException e) {
						View toastView = getLayoutInflater().inflate(R.layout.charge_success_toast_view, null);
						TextView txtAdditionInfo = (TextView) toastView.findViewById(R.id.txt_add_info);
						txtAdditionInfo.setVisibility(View.GONE);

						TextView txtInfo = (TextView) toastView.findViewById(R.id.txt_info);

						txtInfo.setText(R.string.balance_not_enough_tip1);

						Toast t = new Toast(TabMeActivity.this);
						t.setView(toastView);
						t.setDuration(Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
			}
		});

		findViewById(R.id.btn_refresh_balance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Drains both walls: each positive balance is deducted at its source, then the sum
				// is credited one diamond per point. For example, 30 and 12 points deduct 30 and
				// 12 and add 42 diamonds. When both are zero, addDiamonds(0) and the broadcast
				// still run.
				int baidu=OffersManager.getPoints(getApplicationContext());
				int youmi=PointsManager.getInstance(getApplicationContext()).queryPoints();
				if(baidu>0){
					OffersManager.subPoints(getApplicationContext(), baidu);
				}
				if(youmi>0){
					PointsManager.getInstance(getApplicationContext()).spendPoints(youmi);
				}
				
				PayCertificateUtil.Instance(TabMeActivity.this).addDiamonds(baidu+youmi);
				Message msg = Message.obtain();
				msg.what = MessageCenter.MSG_OBTAIN_POINTS;
				msg.arg1 = baidu+youmi;
				MessageCenter.broadcast(msg);
				
			}
		});
		// Fills the balance once at creation; later updates come through the Handler.
		refreshWeathView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes onCreate's three registrations, so later broadcasts or point changes do not call
		// into a destroyed activity.
		MessageCenter.removeObserver(mHandler);
		PointsManager.getInstance(TabMeActivity.this).unRegisterNotify(TabMeActivity.this);
		OffersManager.setPointsChangeListener(null);
		super.onDestroy();
	}

	/**
	 * Reads the stored balance as a long and shows it as plain text. Both toast branches and
	 * MSG_WEALTH_CHANGED call it.
	 */
	private void refreshWeathView() {
		long diamondCount = MiYouApp.Instance().getPayCertificateUtil().getDiamonds();
		txtDiamondCount.setText(diamondCount + "");
	}

	@Override
	public void onPointBalanceChange(int arg0) {
		if(arg0>0){
			PayCertificateUtil.Instance(TabMeActivity.this).addDiamonds(arg0);
			Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_OBTAIN_POINTS;
			msg.arg1 = arg0;
			MessageCenter.broadcast(msg);
			PointsManager.getInstance(TabMeActivity.this).spendPoints(arg0);
		}
		
	}

	@Override
	public boolean onExitApp() {
		return true;
	}

	@Override
	public void onPointsChanged(int arg0) {
		if(arg0>0){
			PayCertificateUtil.Instance(TabMeActivity.this).addDiamonds(arg0);
			Message msg = Message.obtain();
			msg.what = MessageCenter.MSG_OBTAIN_POINTS;
			msg.arg1 = arg0;
			MessageCenter.broadcast(msg);
			OffersManager.subPoints(TabMeActivity.this, arg0);
		}
	}

	/**
	 * Runs the plugin check off the main thread. mAction is set in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterward on the main thread.
	 */
	private class openBaoxiangTask extends AsyncTask<String, String, Boolean> {
		MerryChrimasAction mAction;
		ProgressDialog pd;
		String errMsg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(TabMeActivity.this);
			pd.setMessage("芝麻开门..");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Only the first published string is shown.
			pd.setMessage(values[0]);
		}

		private void showHelp() {
			final Dialog alertDialog = new Dialog(TabMeActivity.this, R.style.dialog_noboder);
			alertDialog.setTitle(R.string.tip);
			alertDialog.setContentView(R.layout.chrimas_action_help_view);
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// Both buttons dismiss the dialog; only the help button also opens the help
					// page.
					if (v.getId() == R.id.btn_action_help) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("http://www.service.example/action/chrimas_help.html");
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			};

			alertDialog.findViewById(R.id.btn_action_help).setOnClickListener(l);
			alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(l);
			alertDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any exception from dismiss is swallowed, so the result is still handled.
			try {
				pd.dismiss();
			} catch (Exception e) {
			}

			// Cases are checked in order. Success with an open action opens the plugin. Success
			// otherwise, such as a 404 with no config, shows help. Failure with chrimas.apk
			// present offers install. Any other failure shows errMsg or the default message.
			if (result) {
				if (mAction != null && mAction.isActionOpen()) {
					openBox();
				} else {
					showHelp();
				}
			} else if (FileUtils.isFileExist(PathUtil.getAppRootPath(), "chrimas.apk")) {
				showInstallPluginView();
			} else {
				if (StringUtil.isNullOrEmpty(errMsg)) {
					errMsg = "哎哟，网络出点小问题。呆会儿再试试吧！";
				}
				Toast.makeText(TabMeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Any APK left from a previous run is removed first, so a file found afterwards came
			// from this run.
			FileUtils.deleteFile(PathUtil.getAppRootPath(), "chrimas.apk");
			boolean isRet = false;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet("http://client.service.example/api_v2/action/chrimas.xml");
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				int statusCode = response.getStatusLine().getStatusCode();
				// A 200 response is saved to ch.bin in the hidden cache and parsed from there. A
				// 404 counts as success with mAction left null, which onPostExecute turns into the
				// help dialog. Other statuses and any exception leave isRet false.
				if (is != null && statusCode == HttpURLConnection.HTTP_OK) {
					FileUtils.writeFromInput(PathUtil.getAppHideCachePath(), "ch.bin", is);
					try {
						is.close();
					} catch (Exception e) {
					}
					if (FileUtils.isFileExist(PathUtil.getAppHideCachePath(), "ch.bin")) {
						String json = FileUtils.readString(PathUtil.getAppHideCachePath(), "ch.bin");
						// Malformed JSON throws here and is caught below, leaving isRet false.
						mAction = new Gson().fromJson(json, MerryChrimasAction.class);
						isRet = true;
					}
				} else if (statusCode == 404) {
					isRet = true;
				}
			} catch (Exception e) {
			}
			// The plugin step runs only for a parsed config whose action is open.
			if (isRet && mAction != null && mAction.isActionOpen()) {
				publishProgress("正在进入藏宝洞...");
				boolean isOk = false;
				try {
					// A plugin that is not installed throws NameNotFoundException and counts as
					// not matching, so it is downloaded.
					isOk = checkAppSignature(mAction);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (!isOk) {
					try {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(mAction.getPluinApkDownloadFullPath());
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						// A non-200 status or any exception sets failure. isRet stays true only if
						// the installed plugin matched or the download passes the check below.
						if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							FileUtils.writeFromInput(PathUtil.getAppRootPath(), "chrimas.apk", is);
							is.close();
							// The download stays only when its package, version and signer are the config's.
							PackageInfo apk = getPackageManager().getPackageArchiveInfo(new File(PathUtil.getAppRootPath(), "chrimas.apk").getPath(), PackageManager.GET_SIGNATURES);
							// A null archive info, missing signatures or any mismatch deletes the
							// file and marks failure. String.valueOf keeps a null signer result
							// from throwing here by turning it into the text "null" before
							// comparison.
							if (apk == null || apk.signatures == null || !apk.packageName.equals(mAction.getPluginPackageName()) || apk.versionCode != mAction.getVerCode()
									|| !String.valueOf(parseSignature(apk.signatures[0].toByteArray())).toLowerCase().equals(mAction.getMd5())) {
								FileUtils.deleteFile(PathUtil.getAppRootPath(), "chrimas.apk");
								isRet = false;
							}
						} else {
							isRet = false;
						}
					} catch (Exception e) {
						isRet = false;
					}
				}

			}
			return isRet;
		}
	}
}
