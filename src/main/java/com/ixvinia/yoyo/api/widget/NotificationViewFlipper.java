/*
 * Shows a paged carousel of notification messages with a position indicator and automatic paging.
 * setData copies the messages, sizes the indicator and builds one NotificationMessageView per
 * message. The pager adapter then binds each page view to its message when that page is created. A
 * main-looper Handler posts message code 1 every 15 seconds to move to the next page. Touch
 * events, startAutoPlay and stopAutoPlay toggle isContinue and reschedule that message. Tapping a
 * page with a click URL opens it in WebViewActivity.
 */
package com.ixvinia.yoyo.api.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.WebViewActivity;
import com.ixvinia.yoyo.api.content.AsyncImageLoader;
import com.ixvinia.yoyo.api.server.beans.NotificationMessageDataList;
import com.ixvinia.yoyo.api.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationViewFlipper extends LinearLayout{
    private ViewPager viewFlipper;
    private CustomIndicator indicator;
	private PagerAdapter adapter;
	/**
	 * Holds one prebuilt page view per entry of mData, in the same order, and the adapter indexes
	 * both lists by the same position.
	 */
	private List<NotificationMessageView> views = new ArrayList<NotificationMessageView>();
	
	public NotificationViewFlipper(Context context) {
		super(context);
		initView();
	}

	public NotificationViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void initView()
	{
		adapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return mData.size();
			}

			// Detaches the page view, but the view stays in views and is added back if the page is
			// created again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public void finishUpdate(View container) {
				
			}

			// Adds the prebuilt view for this position at child index 0 and rebinds its message
			// each time the page is created. Returning the view itself is why isViewFromObject can
			// compare by identity.
			@Override
			public Object instantiateItem(View container,int position) {
				((ViewPager) container).addView(views.get(position), 0);
				NotificationMessageView v = views.get(position);
				v.setData(mData.get(position));
				return v;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}
		};
		
		viewFlipper = (ViewPager) LayoutInflater.from(getContext()).inflate(R.layout.notification_messages_layout, this).findViewById(R.id.pager);
		indicator = (CustomIndicator) findViewById(R.id.indicator);
		viewFlipper.setOnPageChangeListener(listener);
		viewFlipper.setAdapter(adapter);
	}
	
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The modulo keeps the indicator position within the message count; with 3 messages, a
			// position of 4 would map to 1.
			indicator.setCurrentPosition(position%mData.size());
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int position) {
		}
	};

	//data list
	List<NotificationMessageDataList.NotificationMessage> mData = new ArrayList<NotificationMessageDataList.NotificationMessage>();
	/**
	 * Must run after initView, since it uses indicator and viewFlipper; the messages are copied
	 * into mData, so later changes to the caller's list do not reach the pager.
	 */
	public void setData(List<NotificationMessageDataList.NotificationMessage> data){
        mData.clear();
        mData.addAll(data);
        
        //refresh the indicator
    	indicator.setCount(data.size());
		indicator.initViews();
		indicator.postInvalidate();
		
		views.clear();
		for (int i=0;i<mData.size();i++) 
		{
			NotificationMessageView v = new NotificationMessageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-1);
			v.setLayoutParams(params);
			views.add(v);
		}
		// Dragging pauses auto paging, and lifting the finger resumes it and restarts the 15
		// second wait from that moment. Returning false leaves the event to the pager, so swiping
		// still works.
		viewFlipper.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:	
					case MotionEvent.ACTION_MOVE:	
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						isContinue = true;
						// 避免重复的自动翻页消息
						mainHandler.removeMessages(1);
						mainHandler.sendMessageDelayed(Message.obtain(mainHandler,1), 15*1000);
						break;
					default:
						isContinue = true;
						break;
				}
				return false;
			}
		});
		// Setting the adapter again makes the pager rebuild its pages from the new views and
		// mData.
		viewFlipper.setAdapter(adapter);
		viewFlipper.setCurrentItem(0);
		
		// Bound to the main looper, so setCurrentItem always runs on the UI thread. The earlier
		// handler's pending tick is dropped, so one chain runs.
		if (mainHandler!=null) {
			mainHandler.removeMessages(1);
		}
		mainHandler = new Handler(Looper.getMainLooper()) 
		{
			public void handleMessage(Message msg) 
			{
				// Each tick shows curSeletedItemId, schedules the next tick, then advances the
				// index with wraparound, so with 3 messages the ticks show pages 0, 1, 2, 0. While
				// isContinue is false the tick is dropped and nothing is rescheduled, until a
				// touch release or startAutoPlay posts again.
				if 	(msg.what == 1 && isContinue) 
				{
					viewFlipper.setCurrentItem(curSeletedItemId);

					mainHandler.sendMessageDelayed(Message.obtain(mainHandler,1), 15*1000);
					
					curSeletedItemId++;
					if (curSeletedItemId>=mData.size()) {
						curSeletedItemId=0;
					}
					
				}
			}
		};
		mainHandler.sendMessageDelayed(Message.obtain(mainHandler,1), 15*1000);
			
	}
	//for auto flip
	private boolean isContinue = true;
	Handler mainHandler =null;
	int curSeletedItemId =0;
	
	/**
	 * Has an effect only after setData has created the handler; removing before sending keeps a
	 * single pending tick.
	 */
	public void startAutoPlay()
	{
		isContinue = true;
		if (mainHandler!=null) {
			mainHandler.removeMessages(1);
			mainHandler.sendMessageDelayed(Message.obtain(mainHandler,1), 15*1000);
		}
	}
	
	public void stopAutoPlay()
	{
		isContinue = false;
		if (mainHandler!=null) {
			mainHandler.removeMessages(1);
		}
	}
	
	/**
	 * One carousel page: a background image and optional HTML text bound from a single message,
	 * which opens the message's click URL when tapped.
	 */
	static class NotificationMessageView extends  LinearLayout
	{
		ImageView bgView;
		private TextView txtContent;
		
		public NotificationMessageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView();
		}
		
		public NotificationMessageView(Context context) {
			super(context);
			initView();
		}
		
		private void initView()
		{
			View v =LayoutInflater.from(getContext()).inflate(R.layout.notification_message_item_layout, null);
			this.addView(v,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			bgView = (ImageView)findViewById(R.id.bg_view);
			txtContent = (TextView)findViewById(R.id.txt_content);
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the message from the latest setData, and does nothing before binding or
					// when StringUtil.isNullOrEmpty reports the click URL empty.
					if (data!=null) {
						//打开点击链接对应的网页
						if (!StringUtil.isNullOrEmpty(data.getDoClickUrl())) {
							Intent intent = new Intent(getContext(),WebViewActivity.class);
						    WebViewActivity.LoadBundleData bundleData = new WebViewActivity.LoadBundleData();
						    bundleData.dataUrl= data.getDoClickUrl();
						    bundleData.defaultAssetsResPath = null;
						    bundleData.title = data.getTitle();
						    intent.putExtra("start_data", bundleData);
						    getContext().startActivity(intent);
						}
					}
				}
			});
		}
		
		NotificationMessageDataList.NotificationMessage data;
		public void setData(NotificationMessageDataList.NotificationMessage d){
			data = d;
			if (StringUtil.isNullOrEmpty(d.getTxtMsgContent())) {
				txtContent.setVisibility(View.GONE);
			}else {
				txtContent.setVisibility(View.VISIBLE);
				txtContent.setText(Html.fromHtml(d.getTxtMsgContent()));
			}
			
			final int defaultResId = R.drawable.default_flip;
			// A non-null return is shown at once. The callback applies a later bitmap only while
			// this view is still bound to the same message object, so a slow load for an earlier
			// message cannot replace the current image.
			Bitmap bitmap = AsyncImageLoader.loadDrawable(getContext(), d.getBgUrl(),new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageDrawable, Object cbObj) {
					if (data==cbObj) {
						bgView.setImageBitmap(imageDrawable);
					}
				}
			},data,defaultResId);
			if (bitmap!=null) {
				bgView.setImageBitmap(bitmap);
			}
		}
	}
}
