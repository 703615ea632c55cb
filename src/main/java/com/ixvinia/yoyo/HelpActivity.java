/*
 * Pages through four full-size help images in a ViewPager, with a back button that closes the
 * screen. The adapter builds an ImageView for a page when the pager asks for it and removes that
 * view when the pager drops it.
 */
package com.ixvinia.yoyo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

/**
 * 欢迎页: the help pages, help1 to help4.
 */
public class HelpActivity extends ActivitySupportedUmeng {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_act);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ViewPager) findViewById(R.id.pager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				ImageView v = new ImageView(HelpActivity.this);
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				// The image id is help1's id plus the position, so the four help drawables must
				// have consecutive ids in page order.
				v.setImageResource(R.drawable.help1 + position);
				((ViewPager) container).addView(v);
				return v;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
	}
}
