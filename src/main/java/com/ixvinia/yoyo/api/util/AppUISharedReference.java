/*
 * Wraps one preferences file with a getter and a setter per UI flag. The three tip flags default
 * to true, so each tip shows until its setter stores false; the last category refresh date reads 0
 * until first set.
 */
package com.ixvinia.yoyo.api.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored UI flags in the private "miyou_ui" preferences file; every put commits at once.
 */
public class AppUISharedReference {

	private SharedPreferences sp;

	public AppUISharedReference(Context ctx) {
		sp = ctx.getSharedPreferences("miyou_ui", Context.MODE_PRIVATE);
	}

	public boolean isShowHotPullDownTip() {
		return sp.getBoolean("is_show_hot_pull_down_tip", true);
	}

	public void setIsShowHotPullDownTip(boolean val) {
		// commit writes synchronously on the calling thread, so the value is on disk when the
		// setter returns.
		sp.edit().putBoolean("is_show_hot_pull_down_tip", val).commit();
	}

	public boolean isShowLatestPullDownTip() {
		return sp.getBoolean("is_show_latest_pull_down_tip", true);
	}

	public void setIsShowLatestPullDownTip(boolean val) {
		sp.edit().putBoolean("is_show_latest_pull_down_tip", val).commit();
	}

	public boolean isShowFAQUpdateTip() {
		return sp.getBoolean("is_show_faq_update_tip", true);
	}

	public void setIsShowFAQUpdateTip(boolean val) {
		sp.edit().putBoolean("is_show_faq_update_tip", val).commit();
	}

	public long getLastRefreshCategoryDate() {
		return sp.getLong("last_refresh_category_date", 0);
	}

	public void setLastRefreshCategoryDate(long date) {
		sp.edit().putLong("last_refresh_category_date", date).commit();
	}
}
