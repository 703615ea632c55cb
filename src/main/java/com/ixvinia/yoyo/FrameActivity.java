/*
 * Builds one tab per entry of TAB_ACTIVITYS, each hosting its activity by intent under the tag
 * "tab" plus its index, then picks the open tab from the intent. The same choice is made again for
 * every later intent delivered to the running screen, so other screens can switch tabs by passing
 * tab_id.
 */
package com.ixvinia.yoyo;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 主界面: the home, category, favourite and me tabs. The "tab_id" extra picks the tab shown.
 */
@SuppressWarnings("deprecation")
public class FrameActivity extends TabActivity {

	/**
	 * TAB_ACTIVITYS, TAB_ICONS and frame_tab_ids are read with the same index, so all three must
	 * keep the same order and length.
	 */
	private static final Class<?>[] TAB_ACTIVITYS = { TabHomeActivity.class, TabCategoryActivity.class,
			TabFavoriteActivity.class, TabMeActivity.class };
	private static final int[] TAB_ICONS = { R.drawable.ic_nav_1_normal, R.drawable.ic_nav_2_normal,
			R.drawable.ic_nav_3_normal, R.drawable.ic_nav_4_normal };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_act);

		TabHost tabHost = getTabHost();
		// frame_tab_ids holds the title of each tab, in tab order
		TypedArray titles = getResources().obtainTypedArray(R.array.frame_tab_ids);
		for (int i = 0; i < TAB_ACTIVITYS.length; i++) {
			View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
			((TextView) indicator.findViewById(R.id.tab_indicator_title)).setText(titles.getResourceId(i, 0));
			((ImageView) indicator.findViewById(R.id.tab_indicator_icon)).setImageResource(TAB_ICONS[i]);
			// The new-content badge of each indicator starts hidden.
			indicator.findViewById(R.id.tab_new).setVisibility(View.GONE);
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(indicator)
					.setContent(new Intent(this, TAB_ACTIVITYS[i])));
		}
		titles.recycle();
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTab(intent);
	}

	private void selectTab(Intent intent) {
		// With no tab_id extra the first tab, index 0, is shown.
		getTabHost().setCurrentTab(intent.getIntExtra("tab_id", 0));
	}
}
