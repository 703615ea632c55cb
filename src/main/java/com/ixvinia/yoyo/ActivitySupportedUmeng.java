/*
 * Every screen that extends this class reports to MobclickAgent only after the framework's own
 * resume and pause steps have run.
 */
package com.ixvinia.yoyo;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base activity that reports each screen's resume and pause to the analytics service.
 */
public class ActivitySupportedUmeng extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
