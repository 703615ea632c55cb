/*
 * Shows whether the app is activated and lets the user activate it through PayCertificateUtil; the
 * back button closes the screen. The first display and every activation attempt both end in
 * showStatus, so the text and the button always match the stored state.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinia.yoyo.pay.PayCertificateUtil;

/**
 * 激活程序: the activation status, and activation for 200 diamonds.
 */
public class ApplicationSettingActivity extends ActivitySupportedUmeng {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_actived_layout);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_activated_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// activedApplication throws BalanceNotEnoughException when the balance falls
				// short; either way a toast tells the outcome.
				try {
					PayCertificateUtil.Instance(getApplicationContext()).activedApplication();
					Toast.makeText(ApplicationSettingActivity.this, R.string.activated_success, Toast.LENGTH_SHORT).show();
				} catch (PayCertificateUtil.BalanceNotEnoughException e) {
					Toast.makeText(ApplicationSettingActivity.this, R.string.balance_not_enough_tip1, Toast.LENGTH_SHORT).show();
				}
				showStatus();
			}
		});
		showStatus();
	}

	/**
	 * Once the app is activated the activate button is gone and cannot be pressed twice; otherwise
	 * it stays visible for another try.
	 */
	private void showStatus() {
		boolean isAppActived = PayCertificateUtil.Instance(getApplicationContext()).isAppActived();
		((TextView) findViewById(R.id.txt_actived_app_info))
				.setText(isAppActived ? R.string.activated_tip_1 : R.string.application_actived);
		findViewById(R.id.btn_activated_app).setVisibility(isAppActived ? View.GONE : View.VISIBLE);
	}
}
