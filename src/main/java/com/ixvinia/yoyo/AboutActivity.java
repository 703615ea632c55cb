/*
 * Shows a back button that closes the screen and a title made of the app name and the package's
 * version name.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于: the app's name and version name.
 */
public class AboutActivity extends ActivitySupportedUmeng {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays empty if the package lookup throws, so the title then reads the app name followed
		// by a lone space.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.txt_app_name)).setText(getString(R.string.app_name) + " " + versionName);
	}
}
