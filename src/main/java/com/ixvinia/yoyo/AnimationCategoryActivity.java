/*
 * Lists the animations of one category passed in the intent, loading pages from the server with
 * pull-to-refresh and load-more. Each request is tagged with the current time in
 * mLoadDateTimeStamp. A callback acts only while its cbId still matches that tag, so a reply to an
 * older request is dropped once a newer one has started. pageId advances only when the server
 * reports another page. A MessageCenter observer redraws the list when downloads or favorites
 * change. When the screen is opened from WeChat, the activity joins a shared list, and every
 * activity in it is finished together after a share reply.
 */
package com.ixvinia.yoyo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinia.yoyo.api.content.RestDataLoader;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationCategory;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.util.StringUtil;
import com.ixvinia.yoyo.api.widget.XListView;
import com.ixvinia.yoyo.util.DateFormatUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.ixvinia.yoyo.view.CategoryAnimationAdapter;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import net.ecom.android.ecom.EcManager;

/**
 * 
 * 分类动画界面
 *
 */
public class AnimationCategoryActivity extends ActivitySupportedUmeng implements XListView.IXListViewListener {

	private Button btnBack = null;
	private XListView mDataListView;
	private CategoryAnimationAdapter mAdapter;
	private IWXAPI api;
	/**
	 * The adapter is given this same list, so the code redraws by changing its contents and
	 * calling notifyDataSetChanged; the list object itself is never replaced.
	 */
	private List<MYAnimation> mAnimationData = new ArrayList<MYAnimation>();
	private MYAnimationCategory mCategory = null;
	private Handler mDownloadUpateHandler = null;
	/**
	 * Page index sent with each request; refresh resets it to 0, and a success increments it only
	 * when hasNextPage is true.
	 */
	private int pageId = 0;
	private Bundle wxBundle = null;
	/**
	 * -1 means no request is pending; otherwise it holds the timestamp of the latest request,
	 * whose callback is the only one allowed to update the screen.
	 */
	private long mLoadDateTimeStamp = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		
		setContentView(R.layout.animation_category_act);
		
		// category_data is required: initView and every loader call dereference mCategory.
		mCategory = (MYAnimationCategory) getIntent().getSerializableExtra("category_data");
		
		wxBundle = getIntent().getBundleExtra("wx_bundle");
		boolean isFromWx = wxBundle != null;

		if (isFromWx) {//从微信打开的情况下，返回到APP再分享后，需要关闭所有界面
			// Removed again in onDestroy; doResponseMessageFinished finishes every activity in
			// this list and then clears it.
			MiYouApp.Instance().getStartedActivitys().add(this);
		}
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		
		// Created on the main thread without a looper argument, so observer messages update the
		// adapter on the UI thread.
		mDownloadUpateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// MSG_UPDATE_ANIMATION_DOWNLOAD_INFO carries the animation id as a Long in obj. MSG_ANIMATION_DOWNLOAD_ERROR_INFO carries an Object[] of {id,
				// error text}.
				if (msg.what == MessageCenter.MSG_UPDATE_ANIMATION_DOWNLOAD_INFO) {
					// A probe object holding only the id is built for contains(); the list is
					// redrawn only when it holds an entry equal to the probe.
					MYAnimation mi = new MYAnimation();
					mi.setId((Long) msg.obj);
					
					if (mAnimationData.contains(mi)) {//如果在本地列表当中
						mAdapter.notifyDataSetChanged();
					}
					
				} else if (msg.what == MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO) {//下载失败
					Object[] params = (Object[]) msg.obj;
					
					MYAnimation mi = new MYAnimation();
					mi.setId((Long) params[0]);
					
					if (mAnimationData.contains(mi)) {//如果在本地列表当中
						mAdapter.notifyDataSetChanged();
					}
					
					// The error text is shown even when the failed animation is not in this list.
					Toast.makeText(AnimationCategoryActivity.this, (String)params[1], Toast.LENGTH_SHORT).show();
					
				} else if (msg.what == MessageCenter.MSG_ADD_FAVORITE) {
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == MessageCenter.MSG_DELETE_FAVORITE){
					mAdapter.notifyDataSetChanged();
				} 
			}
		};
		// Paired with removeObserver in onDestroy, which stops messages reaching this activity
		// after it is destroyed.
		MessageCenter.addNewObserver(mDownloadUpateHandler);
	}
	
	@Override
	protected void onDestroy() {
		MiYouApp.Instance().getStartedActivitys().remove(this);
		MessageCenter.removeObserver(mDownloadUpateHandler);
		super.onDestroy();
	}
	
	private void initView() {
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(mCategory.getTitle());
		
		//动画数据列表初始化
		mDataListView = (XListView) findViewById(R.id.grid_view);
		
		mDataListView.setHeaderDividersEnabled(false);
		
		mDataListView.setXListViewListener(this);
		mDataListView.setPullLoadEnable(false);
		mDataListView.setPullRefreshEnable(true);
		mAdapter = new CategoryAnimationAdapter(this, mAnimationData, wxBundle, api, new WeChatUtil.onWXMessageResponseCallBack() {
			
			@Override
			public void doResponseMessageFinished() {
				AnimationCategoryActivity.this.finish();
				// The started activities are finished one by one, and then the shared list is
				// cleared so it holds no finished activities.
				List<Activity> activitys = MiYouApp.Instance().getStartedActivitys();
				for (Activity act : activitys) {
					act.finish();
				}
				activitys.clear();
			}
		});
		mDataListView.setAdapter(mAdapter);
		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header rows, so the header count is subtracted; taps on a
				// header or footer fall outside 0..size-1 and are ignored.
				final int index = position - mDataListView.getHeaderViewsCount();
				if (index >= 0 && index < mAnimationData.size()) {
					mAdapter.doPreviewAnimation(mAnimationData.get(index));
				}
			}
		});
		mDataListView.stopRefresh();
		mDataListView.setPullRefreshEnable(true);
		
		//从服务器端加载分类动画列表数据
		
		//开始加载数据，显示载入动画
		findViewById(R.id.v_loading).setVisibility(View.VISIBLE);
		
		// The timestamp is both the request id passed to the loader and the tag that the callbacks
		// compare against.
		mLoadDateTimeStamp = System.currentTimeMillis();
		RestDataLoader.loadAnimationsInCategory(
				mCategory.getId(), new RestDataLoader.LoadAnimationDataListener() {
			
			@Override
			public void onLoadSuccess(boolean hasNextPage, List<MYAnimationV3> data, long cbId) {
				
				// For example, a load tagged 1000 that returns after a refresh has set the tag to
				// 2000 fails this check and is discarded.
				if (mLoadDateTimeStamp == cbId) {//加载成功
					
					findViewById(R.id.v_loading).setVisibility(View.GONE);
					mDataListView.stopRefresh();
					mAnimationData.clear();
					// The first load replaces the list contents; load-more appends to them
					// instead.
					mAnimationData.addAll(data);
					mAdapter.notifyDataSetChanged();
					mDataListView.setEmptyView(findViewById(R.id.list_empty2));
					//设置最后刷新时间的提示信息
					mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
					//只有确实拿到了数据才会让操作的pageId++
					if (hasNextPage) {
						pageId ++;
					}
					
					// Load-more stays enabled only while the server reports further pages.
					mDataListView.setPullLoadEnable(hasNextPage);
					mLoadDateTimeStamp = -1;
				}
			}
			
			@Override
			public void onLoadFailed(String errMsg, long cbId) {
				if (mLoadDateTimeStamp == cbId) {//加载失败
					
					// The empty view is set on failure too, so a list with no items shows the
					// empty placeholder rather than a blank area.
					mDataListView.setEmptyView(findViewById(R.id.list_empty2));
					mAdapter.notifyDataSetChanged();
					findViewById(R.id.v_loading).setVisibility(View.GONE);
					Toast.makeText(AnimationCategoryActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					
					mDataListView.stopRefresh();
					mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
					mLoadDateTimeStamp = -1;
				}
				
			}
		}, pageId, mLoadDateTimeStamp, true);
		
		findViewById(R.id.v_ecom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EcManager.showEcomView(AnimationCategoryActivity.this);//显示积分墙		
			}
		});
	}

	@Override
	public void refresh(ListView listview) {
		// Refresh starts again from the first page before the new request is tagged.
		pageId = 0;
		mDataListView.stopRefresh();
		
		mLoadDateTimeStamp = System.currentTimeMillis();
		RestDataLoader.doRefreshAnimationsInCategory(mCategory.getId(), 
				new RestDataLoader.LoadAnimationDataListener() {
			
			@Override
			public void onLoadSuccess(boolean hasNextPage, List<MYAnimationV3> data, long cbId) {
				if (cbId == mLoadDateTimeStamp) {
					mDataListView.stopRefresh();
					mAnimationData.clear();
					mAnimationData.addAll(data);
					
					mAdapter.notifyDataSetChanged();
					mDataListView.setEmptyView(findViewById(R.id.list_empty2));
					//设置最后刷新时间的提示信息
					mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
					//只有确实拿到了数据才会让操作的pageId++
					if (hasNextPage) {
						pageId ++;
					}
					
					mDataListView.setPullLoadEnable(hasNextPage);
					
				}
				
			}
			
			@Override
			public void onLoadFailed(String errMsg, long cbId) {
				
				if (mLoadDateTimeStamp == cbId) {//加载失败
					
					// A null or empty error text is replaced with the generic loading-failure
					// string.
					errMsg = (StringUtil.isNullOrEmpty(errMsg)) ? 
							getResources().getString(R.string.app_loading_fail) : errMsg;
							
					Toast.makeText(AnimationCategoryActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					mDataListView.stopRefresh();
					mLoadDateTimeStamp = -1;
				}
			}
		}, pageId, mLoadDateTimeStamp);
	}

	@Override
	public void more(ListView listview) {
		
		mLoadDateTimeStamp = System.currentTimeMillis();
		mDataListView.stopRefresh();
		
		RestDataLoader.loadAnimationsInCategory(mCategory.getId(), 
				new RestDataLoader.LoadAnimationDataListener() {
					
					@Override
					public void onLoadSuccess(boolean hasNextPage, List<MYAnimationV3> data, long cbId) {
						
						if (mLoadDateTimeStamp == cbId) {//加载成功
							mDataListView.stopRefresh();
							// The new page is appended to the rows already loaded.
							mAnimationData.addAll(data);
							mAdapter.notifyDataSetChanged();
							mDataListView.setEmptyView(findViewById(R.id.list_empty2));
							//设置最后刷新时间的提示信息
							mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
							//只有确实拿到了数据才会让操作的pageId++
							if (hasNextPage) {
								pageId ++;
							}
							
							mDataListView.setPullLoadEnable(hasNextPage);
							mLoadDateTimeStamp = -1;//加载完毕
						}
					}
					
					@Override
					public void onLoadFailed(String errMsg, long cbId) {
						
						if (mLoadDateTimeStamp == cbId) {//加载失败
							
							errMsg = (StringUtil.isNullOrEmpty(errMsg)) ? 
									getResources().getString(R.string.app_loading_fail) : errMsg;
									
							Toast.makeText(AnimationCategoryActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							// Only the load-more footer is stopped; pageId is unchanged, so the
							// next load-more asks for the same page again.
							mDataListView.stopLoadMore();
							mLoadDateTimeStamp = -1;//加载完毕
						}
						
					}
				}, pageId, mLoadDateTimeStamp, true);
		
	}
}
