/*
 * Splash screen. It shows a background and waits for the launch setup to report back through
 * doInitOk or doInitFailed. An unexpired remote config message supplies a cover image; otherwise
 * the bundled splash_bg is used. On first run, doInitOk reveals a four-page help pager whose last
 * page has a start button. Later runs go straight to FrameActivity. If setup fails, the error is
 * shown as a toast and the screen finishes.
 */
package com.ixvinia.yoyo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.ixvinia.yoyo.api.content.AsyncImageLoader;
import com.ixvinia.yoyo.api.server.beans.UmengConfigOnLineMessage.ChangeSplashBgMessage;
import com.ixvinia.yoyo.api.widget.CustomIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends ActivitySupportLanch {
	/**
	 * Holds the help pages in order: three full-screen images, then the inflated last frame.
	 */
	private List<View> listViews = new ArrayList<View>();
	private ViewPager mPager;
	private boolean isFirstRun = false;
	private View vHelp;
	private CustomIndicator indicator;
	
	private OnPageChangeListener listener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// The page position is reduced modulo the page count to pick the indicator dot; with
			// four pages, page 2 gives dot 2.
			indicator.setCurrentPosition(arg0%listViews.size());
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 滑动状态发生变化的时候，回调
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate starts the launch thread, which clears the first-run flag.
		isFirstRun = MiYouApp.Instance().getAppReference().isFirstRun();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		initHelpView();
		ChangeSplashBgMessage msg=MiYouApp.Instance().getSplashMsg();
		Date now=new Date();
		// Only a message whose end date is still in the future replaces the background. A missing
		// or expired message falls back to the bundled image.
		if(msg!=null&&msg.getEndDate().after(now)){
			Bitmap d = AsyncImageLoader.loadDrawable(SplashActivity.this
					, msg.getSplashCoverUrl(), null, 0, R.drawable.splash_bg);
			// If no bitmap comes back, the layout's background is left as it is.
			if(d!=null){
				this.findViewById(R.id.contentLayout).setBackgroundDrawable(new BitmapDrawable(MiYouApp.Instance().getResources(), d));
			}
		}else{
			this.findViewById(R.id.contentLayout).setBackgroundResource(R.drawable.splash_bg);
		}
	}
	
	private void initHelpView(){
		LayoutParams mParams;
		for (int i = 0; i < 3; i++) {
			ImageView v = new ImageView(this);
			v.setScaleType(ScaleType.FIT_XY);
			// Relies on the ids that follow help1 by 0, 1 and 2 being the three help images.
			v.setImageResource(R.drawable.help1+i);
			mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			v.setLayoutParams(mParams);
			listViews.add(v);
		}
		View v = LayoutInflater.from(this).inflate(R.layout.help_last_frame_layout, null);
		// The start button on the last page opens FrameActivity and closes the splash.
		v.findViewById(R.id.btn_start_app).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SplashActivity.this, FrameActivity.class);
				startActivity(it);
				finish();
			}
		});
		ImageView img = (ImageView) v.findViewById(R.id.imageview);
		img.setImageResource(R.drawable.help4);
		listViews.add(v);

		mPager = (ViewPager) findViewById(R.id.pager);
		vHelp = findViewById(R.id.v_help);
		// The help views stay hidden until doInitOk knows whether this is the first run.
		vHelp.setVisibility(View.GONE);
		mPager.setAdapter(new HelpViewPagerAdapter());
		mPager.setOnPageChangeListener(listener);
		mPager.getAdapter().notifyDataSetChanged();
		
		indicator = (CustomIndicator) findViewById(R.id.indicator);
		indicator.setVisibility(View.GONE);
	}

	@Override
	public void doInitOk() {
		// Uses the value captured before super.onCreate, not the flag as it is now.
		if (isFirstRun) {
			vHelp.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
		} else {
			Intent it = new Intent(this, FrameActivity.class);
			this.startActivity(it);
			this.finish();
		}
	}

	@Override
	public void doInitFailed(String errMsg) {
		// On failure the message is shown and the splash closes without starting FrameActivity.
		Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
		this.finish();
	}
	
	/**
	 * Serves the prebuilt views by position. Each page object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	private class HelpViewPagerAdapter extends PagerAdapter{
		@Override  
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager)container).removeView(listViews.get(position));  
	    }  
	  
	    @Override  
	    public void finishUpdate(View container) {    }  
	  
	    @Override  
	    public int getCount() {  
	        return listViews.size();  
	    }  
	  
	    @Override  
	    public Object instantiateItem(View container, int position) {  
	        ((ViewPager)container).addView(listViews.get(position));  
	        return listViews.get(position);  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {   
	    	return view == object;  
	    }  
	  
	    @Override  
	    public void restoreState(Parcelable state, ClassLoader loader) {      }  
	  
	    @Override  
	    public Parcelable saveState() {  
	        // No pager state is saved, so the pages are rebuilt by initHelpView each time the
	        // activity is created.
	        return null;  
	    }  
	  
	    @Override  
	    public void startUpdate(View container) {    }  
	}
}
