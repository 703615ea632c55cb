/*
 * Shows a two-tab home screen, hot and latest, each a pull-to-refresh list of animations held in a
 * ViewPager, with a sliding cursor under the tab labels. initXListViews builds both lists,
 * adapters and pages, and initPagerView sizes the cursor and attaches the pager. A tab's first
 * load starts lazily from the pager adapter or onPageSelected, while refresh and more come from
 * the list listener. Every request is tagged with a fresh timestamp kept in a per-tab field, and a
 * callback is applied only while its cbId still matches that field. A Handler registered with
 * MessageCenter redraws rows when download or favorite state changes elsewhere.
 */
package com.ixvinia.yoyo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinia.yoyo.api.content.RestDataLoader;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.util.AppUISharedReference;
import com.ixvinia.yoyo.api.widget.CommonXListViewWithTip;
import com.ixvinia.yoyo.api.widget.XListView;
import com.ixvinia.yoyo.util.DateFormatUtil;
import com.ixvinia.yoyo.view.HomeAnimationAdapter;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the XListView listener for both lists and as the pager's page-change listener, so
 * refresh and more must first work out which list called them.
 */
public class TabHomeActivity extends ActivitySupportExit implements XListView.IXListViewListener, ViewPager.OnPageChangeListener {
	private XListView mHotListView;
	private XListView mLatestListView;
	/**
	 * Each wrapper holds one list plus its pull-down tip, and the wrapper itself is the page view
	 * placed in the pager.
	 */
	private CommonXListViewWithTip hotContentView;
	private CommonXListViewWithTip lastestContentView;
	
	/**
	 * These lists are handed by reference to the adapters, so the code mutates them in place and
	 * then calls notifyDataSetChanged instead of swapping in new lists.
	 */
	private List<MYAnimation> mHotAnimations = new ArrayList<MYAnimation>();
	private List<MYAnimation> mLastestAnimations = new ArrayList<MYAnimation>();
	private HomeAnimationAdapter mHotAdapter = null;
	private HomeAnimationAdapter mLatestAdapter = null;
	
	/**
	 * Index of the next page to request. It is reset to 0 on a fresh load and advanced by one only
	 * when the server reports another page.
	 */
	private int mHotPageId = 0;
	private int mLatestPageId = 0;
	
	/**
	 * Set only on a successful load, so a tab whose first load failed is tried again the next time
	 * it is selected or instantiated.
	 */
	private boolean mHotDataLoaded = false;
	private boolean mLatestDataLoaded = false;
	
	private Handler mHandler = null;
	
	private TextView tabIndicatorHotView, tabIndicatorLatestView;
	private ViewPager mPager;//页卡内容
	/**
	 * The order sets the pager index: 0 is the hot page and 1 is the latest page, matching
	 * currIndex and the tab-label clicks.
	 */
	private List<View> listViews = new ArrayList<View>(); // Tab页面列表
	private View vLoading;

	private int offset = 0;//动画图片偏移量
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	private ImageView cursor;//动画图片
	
	/**
	 * Id of the request in flight for each tab, or -1 when none is pending. Loads, refreshes and
	 * more-loads on one tab share this field, so starting any of them supersedes the callback of
	 * the one before.
	 */
	private long mDataHotLoadTimeStamp = -1;
	private long mDataLatestLoadTimeStamp = -1;
	
	private IWXAPI api = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The API object must exist before initXListViews, because both adapters receive it in
        // their constructors.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
        // The layout must be set before the init methods, since they look up views with
        // findViewById.
        setContentView(R.layout.frame_tab_home_act);
        
        initXListViews();
        initPagerView();
        
        // Message codes broadcast through MessageCenter
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A probe holding only the id is built so that List.contains, which uses
				// MYAnimation.equals, can find the matching row. Only the adapter of the visible
				// tab is notified; the other tab is redrawn when it is next selected.
				if(msg.what == MessageCenter.MSG_UPDATE_ANIMATION_DOWNLOAD_INFO) {
					MYAnimation mi = new MYAnimation();
                	mi.setId((Long)msg.obj);
                	if(mHotAnimations.contains(mi) && currIndex == 0) {
                		mHotAdapter.notifyDataSetChanged();
                	} else if(mLastestAnimations.contains(mi) && currIndex == 1) {
                		mLatestAdapter.notifyDataSetChanged();
                	}
				} else if(msg.what == MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO) {
					// For this code, obj must be an Object[] of {Long id, String toast text}. For
					// MSG_UPDATE_ANIMATION_DOWNLOAD_INFO it is the bare Long id.
					Object[] params = (Object[]) msg.obj;
					MYAnimation mi = new MYAnimation();
					mi.setId((Long)params[0]);
					if(mHotAnimations.contains(mi) && currIndex == 0) {
                		mHotAdapter.notifyDataSetChanged();
                	} else if(mLastestAnimations.contains(mi) && currIndex == 1) {
                		mLatestAdapter.notifyDataSetChanged();
                	}
					
					Toast.makeText(TabHomeActivity.this, (String)params[1], Toast.LENGTH_SHORT).show();
				} else if(msg.what == MessageCenter.MSG_ADD_FAVORITE) {
					// Favorite changes can affect rows in either list, so both adapters are
					// refreshed whichever tab is showing.
					mHotAdapter.notifyDataSetChanged();
					mLatestAdapter.notifyDataSetChanged();
				} else if(msg.what == MessageCenter.MSG_DELETE_FAVORITE) {
					mHotAdapter.notifyDataSetChanged();
					mLatestAdapter.notifyDataSetChanged();
				}
			}
		};
		// Stays registered until onDestroy removes it.
		MessageCenter.addNewObserver(mHandler);
    }
    
    /**
     * Builds a borderless dialog whose text is HTML rendered by Html.fromHtml into styled spans,
     * and whose OK button is relabelled to open an event page in the browser.
     */
    private void showChrimasActionAD() {
    	String content = "<html><h2>【<font color=\"#FF0000\">圣诞有礼</font>】<h2/><h3>集钻石，开宝箱，中大奖</h3>"
    			+ "<br/>   小伙伴们儿，还在愁钻石没吗？现在免费送钻石啦！"
    			+ "只需点击广告就可轻松挣钻石。只需收集足够数量钻石即可开启宝箱。"
    			+ "<font color=\"#FF0000\" style=\"bold\">100%</font>中奖！手机，充值卡，海量钻石等你来拿."
    			+ "你可在【我】中查看宝箱，参加活动及了解活动详情</html>";
    		
    	final Dialog alertDialog = new Dialog(this, R.style.dialog_noboder);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setContentView(R.layout.first_help_tip_dialog);
		TextView txtContent = (TextView) alertDialog.findViewById(R.id.txt_content);
		txtContent.setText(Html.fromHtml(content));
		
    	View.OnClickListener l = new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the VIEW intent starts, so it is gone when the
				// user comes back.
				alertDialog.dismiss();
				
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");    
				// The intent carries a fixed web address with the VIEW action, so the system
				// chooses a browser to handle it.
				Uri content_url = Uri.parse("http://www.promo.example/action/chrimas_help.html");   
				intent.setData(content_url);  
				startActivity(intent);
			}
		};
		Button btnOk = (Button) alertDialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(l);
		btnOk.setText("查看活动详情");
		
		alertDialog.show();
    }
    
    /**
     * Shows the same dialog layout with its default content. The button only dismisses it, and the
     * dismiss listener does nothing.
     */
    private void showFirstHelpTipDialog() {
    	final Dialog alertDialog = new Dialog(this, R.style.dialog_noboder);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setContentView(R.layout.first_help_tip_dialog);
    	
    	View.OnClickListener l = new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		};
		alertDialog.findViewById(R.id.btn_ok).setOnClickListener(l);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		alertDialog.show();
    }
    
    @Override
    protected void onDestroy() {
    	Log.d("TEST", "TabHomeActivity onDestroy");
    	// Unregistered before super.onDestroy so that MessageCenter stops delivering messages
    	// whose handling touches this activity's adapters.
    	MessageCenter.removeObserver(mHandler);
    	super.onDestroy();
    }
    
    /**
     * Wires the tab labels, both list wrappers, their adapters and click handlers, and fills
     * listViews in page order. It must run before initPagerView, whose adapter reads listViews.
     */
    private void initXListViews() {
    	vLoading = findViewById(R.id.v_loading);
    	
    	tabIndicatorHotView = (TextView) findViewById(R.id.tabIndicatorHotView);
    	tabIndicatorLatestView = (TextView) findViewById(R.id.tabIndicatorLatestView);
    	tabIndicatorHotView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changing the pager item fires onPageSelected, which moves the cursor and starts
				// a first load if needed.
				mPager.setCurrentItem(0);
			}
		});
    	
    	tabIndicatorLatestView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
		});
    	
    	hotContentView = new CommonXListViewWithTip(this);
    	mHotListView = hotContentView.getXListView();
    	hotContentView.hideTip();
    	
    	this.mHotListView.setHeaderDividersEnabled(false);
		this.mHotListView.setXListViewListener(this);
		// Load-more stays off until a successful load reports hasNextPage.
		this.mHotListView.setPullLoadEnable(false);
		this.mHotListView.setPullRefreshEnable(true);
		
		lastestContentView = new CommonXListViewWithTip(this);
		mLatestListView = lastestContentView.getXListView();
		this.mLatestListView.setHeaderDividersEnabled(false);
		this.mLatestListView.setXListViewListener(this);
		this.mLatestListView.setPullLoadEnable(false);
		this.mLatestListView.setPullRefreshEnable(true);
		
		mHotAdapter = new HomeAnimationAdapter(this, mHotAnimations, api);
		mHotListView.setAdapter(mHotAdapter);
		mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions include header rows. With one header, a click at position 1 maps
				// to item 0, and a click on the header gives -1 and is ignored by the range check.
				int index = position - mHotListView.getHeaderViewsCount();
				if(index >= 0 && index < mHotAnimations.size()) {
					mHotAdapter.doPreviewAnimation(mHotAnimations.get(index));
				}
			}
		});
		
		mLatestAdapter = new HomeAnimationAdapter(this, mLastestAnimations, api);
		mLatestListView.setAdapter(mLatestAdapter);
		mLatestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index = position - mLatestListView.getHeaderViewsCount();
				if(index >= 0 && index < mLastestAnimations.size()) {
					mLatestAdapter.doPreviewAnimation(mLastestAnimations.get(index));
				}
			}
		});
		
		this.mHotListView.stopRefresh();
		this.mHotListView.stopRefresh();
		this.mHotListView.stopLoadMore();
		
		// Stored UI preferences decide whether each pull-down tip is shown. The first
		// pull-to-refresh on a tab clears that preference for good.
		AppUISharedReference uiReferences = MiYouApp.Instance().getUIReference();
		if(uiReferences.isShowHotPullDownTip()) {
			hotContentView.showTip();
		} else {
			hotContentView.hideTip();
		}
		
		if(uiReferences.isShowLatestPullDownTip()) {
			lastestContentView.showTip();
		} else {
			lastestContentView.hideTip();
		}
		
		listViews.add(hotContentView);
		listViews.add(lastestContentView);
    }
    
    /**
     * Places the cursor under the first tab and attaches the pager adapter. The adapter's
     * instantiateItem starts the first tab's initial load.
     */
    private void initPagerView() {
    	cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab_indicator).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor in the first of two equal halves. For example, a 1080 px screen with
		// a 60 px bitmap gives 270 - 30 = 240 px.
		offset = screenW / 4 - bmpW / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
    	
    	mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setAdapter(new XLPagerAdapter());
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so that call cannot reach
		// onPageSelected, and the first page's load comes from instantiateItem.
		mPager.setOnPageChangeListener(this);
    }

	@Override
	public void refresh(ListView listview) {
		if(listview == mHotListView) {
			mHotPageId = 0;
			mHotListView.stopRefresh();
			mHotListView.stopLoadMore();
			
			AppUISharedReference uiReferences = MiYouApp.Instance().getUIReference();
			uiReferences.setIsShowHotPullDownTip(false);
			hotContentView.hideTip();
			
			// The timestamp doubles as this request's id. It is passed to the loader and compared
			// against cbId in the callbacks.
			mDataHotLoadTimeStamp = System.currentTimeMillis();
			RestDataLoader.doRefreshHotAnimation(new RestDataLoader.LoadAnimationDataListener() {
				
				@Override
				public void onLoadSuccess(boolean hasNextPage,
						List<MYAnimationV3> animations, long cbId) {
					// A response is dropped if a newer request on this tab replaced the stamp, or
					// if the stamp was already reset to -1.
					if(cbId == mDataHotLoadTimeStamp) {
						mHotPageId = 0;
						mHotDataLoaded = true;
						
						mHotListView.stopRefresh();
						mHotListView.stopLoadMore();
						
						// A refresh replaces the contents rather than appending, and the empty
						// view is set so that an empty result shows the placeholder.
						mHotAnimations.clear();
						mHotAnimations.addAll(animations);
						mHotAdapter.notifyDataSetChanged();
						mHotListView.setEmptyView(findViewById(R.id.list_empty2));
						mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
						mHotListView.setPullLoadEnable(hasNextPage);
						
						// After a refresh the page id is 0, or 1 when more data exists, so the
						// next more() asks for page 1.
						if(hasNextPage) {
							mHotPageId++;
						}
						
						// Clearing the stamp marks the tab idle, so any later callback carrying
						// this request's id is ignored.
						mDataHotLoadTimeStamp = -1;
					}
				}
				
				@Override
				public void onLoadFailed(String errMsg, long cbId) {
					if(cbId == mDataHotLoadTimeStamp) {
						mHotListView.stopRefresh();
						mHotListView.stopLoadMore();
						
						mDataHotLoadTimeStamp = -1;
					}
				}
			}, mHotPageId, mDataHotLoadTimeStamp);
		} else {
			mLatestPageId = 0;
			mLatestListView.stopRefresh();
			mLatestListView.stopLoadMore();
			
			AppUISharedReference uiReferences = MiYouApp.Instance().getUIReference();
			uiReferences.setIsShowLatestPullDownTip(false);
			lastestContentView.hideTip();
			
			mDataLatestLoadTimeStamp = System.currentTimeMillis();
			RestDataLoader.doRefreshLatestAnimation(new RestDataLoader.LoadAnimationDataListener() {
				
				@Override
				public void onLoadSuccess(boolean hasNextPage,
						List<MYAnimationV3> animations, long cbId) {
					if(cbId == mDataLatestLoadTimeStamp) {
						mLatestDataLoaded = true;
						
						mLatestListView.stopRefresh();
						mLatestListView.stopLoadMore();
						
						mLastestAnimations.clear();
						mLastestAnimations.addAll(animations);
						mLatestAdapter.notifyDataSetChanged();
						mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
						mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
						mLatestListView.setPullLoadEnable(hasNextPage);
						
						// Reset again inside the callback, so the stored index is 0 or 1 after a
						// refresh even if a more-load advanced it while this request was pending.
						mLatestPageId = 0;
						if(hasNextPage) {
							mLatestPageId++;
						}
						
						mDataLatestLoadTimeStamp = -1;
					}
				}
				
				@Override
				public void onLoadFailed(String errMsg, long cbId) {
					if(cbId == mDataLatestLoadTimeStamp) {
						mLatestListView.stopRefresh();
						mLatestListView.stopLoadMore();
						
						mDataLatestLoadTimeStamp = -1;
					}
				}
			}, mLatestPageId, mDataLatestLoadTimeStamp);
		}
	}

	@Override
	public void more(ListView listview) {
		if(listview == mLatestListView) {
			mLatestListView.stopRefresh();
			mLatestListView.stopLoadMore();
			
			mDataLatestLoadTimeStamp = System.currentTimeMillis();
			RestDataLoader.loadLatestAnimation(new RestDataLoader.LoadAnimationDataListener() {
				
				@Override
				public void onLoadSuccess(boolean hasNextPage,
						List<MYAnimationV3> animations, long cbId) {
					if(cbId == mDataLatestLoadTimeStamp) {
						mLatestDataLoaded = true;
						
						mLatestListView.stopRefresh();
						mLatestListView.stopLoadMore();
						
						// Removing any incoming items that are already present before appending
						// moves a repeated animation to the end instead of listing it twice.
						mLastestAnimations.removeAll(animations);
						mLastestAnimations.addAll(animations);
						mLatestAdapter.notifyDataSetChanged();
						mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
						mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
						mLatestListView.setPullLoadEnable(hasNextPage);
						
						if(hasNextPage) {
							// The index advances only when the server reports a further page;
							// otherwise load-more was just disabled.
							mLatestPageId++;
						}
						
						mDataLatestLoadTimeStamp = -1;
					}
				}
				
				@Override
				public void onLoadFailed(String errMsg, long cbId) {
					if(cbId == mDataLatestLoadTimeStamp) {
						mLatestListView.stopRefresh();
						mLatestListView.stopLoadMore();
						
						mDataLatestLoadTimeStamp = -1;
					}
				}
			}, mLatestPageId, mDataLatestLoadTimeStamp, true);
		} else if(listview == mHotListView) {
			mHotListView.stopLoadMore();
			mHotListView.stopRefresh();
			mDataHotLoadTimeStamp = System.currentTimeMillis();
			RestDataLoader.loadHotAnimation(new RestDataLoader.LoadAnimationDataListener() {
				
				@Override
				public void onLoadSuccess(boolean hasNextPage,
						List<MYAnimationV3> animations, long cbId) {
					if(cbId == mDataHotLoadTimeStamp) {
						// Here the stamp is cleared before the UI updates, with the same effect as
						// clearing it afterwards, since all of this runs on the UI thread.
						mDataHotLoadTimeStamp = -1;
						mHotDataLoaded = true;
						
						mHotListView.stopLoadMore();
						mHotListView.stopRefresh();
						
						mHotAnimations.removeAll(animations);
						mHotAnimations.addAll(animations);
						mHotAdapter.notifyDataSetChanged();
						mHotListView.setEmptyView(findViewById(R.id.list_empty2));
						mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
						mHotListView.setPullLoadEnable(hasNextPage);
						if(hasNextPage) {
							mHotPageId++;
						}
					}
				}
				
				@Override
				public void onLoadFailed(String errMsg, long cbId) {
					if(cbId == mDataHotLoadTimeStamp) {
						mDataHotLoadTimeStamp = -1;
						mHotListView.stopLoadMore();
						mHotListView.stopRefresh();
					}
				}
			}, mHotPageId, mDataHotLoadTimeStamp, true);
		}
	}

	@Override
	public boolean onExitApp() {
		return true;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Slides the cursor between tabs, records the new index, then either redraws the tab's
	 * existing data or starts its first load behind the shared loading view.
	 */
	@Override
	public void onPageSelected(int arg0) {
		Animation animation = null;
		// Distance between the two cursor positions, which is half the screen. With offset 240 and
		// bmpW 60 it is 480 + 60 = 540 px.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		
		switch (arg0) {
		case 0:
			// The slide runs from the other tab's position, so it is built only when arriving from
			// that tab.
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, one, 0, 0);
			}
			break;
		}
		
		// currIndex must be updated here, because the loading branch below and the MessageCenter
		// handler both decide by it.
		currIndex = arg0;
		// The image matrix is never moved, so fillAfter keeps the cursor drawn at the slide's end
		// position.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
		
		// A loaded tab is only redrawn, which also picks up row changes the handler skipped while
		// the tab was hidden.
		if(currIndex == 0) {
			if(mHotDataLoaded) {
				mHotAdapter.notifyDataSetChanged();
			} else {
				mHotPageId = 0;
				// One loading view serves both tabs. The list stays hidden until a callback with a
				// matching id shows it again.
				vLoading.setVisibility(View.VISIBLE);
				mHotListView.setVisibility(View.GONE);
				mHotListView.stopRefresh();
				mHotListView.stopLoadMore();
				mHotListView.setPullRefreshEnable(true);
				
				mDataHotLoadTimeStamp = System.currentTimeMillis();
				RestDataLoader.loadHotAnimation(new RestDataLoader.LoadAnimationDataListener() {
					
					@Override
					public void onLoadSuccess(boolean hasNextPage,
							List<MYAnimationV3> animations, long cbId) {
						if(cbId == mDataHotLoadTimeStamp) {
							mDataHotLoadTimeStamp = -1;
							
							mHotListView.setVisibility(View.VISIBLE);
							vLoading.setVisibility(View.GONE);
							mHotListView.stopRefresh();
							mHotListView.stopLoadMore();
							
							// A first load replaces the contents, and the pull-load switch follows
							// hasNextPage as in refresh.
							mHotAnimations.clear();
							mHotAnimations.addAll(animations);
							mHotListView.setEmptyView(findViewById(R.id.list_empty2));
							mHotAdapter.notifyDataSetChanged();
							mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
							mHotDataLoaded = true;
							
							if(hasNextPage) {
								mHotPageId++;
							}
							
							mHotListView.setPullLoadEnable(hasNextPage);
						}
					}
					
					@Override
					public void onLoadFailed(String errMsg, long cbId) {
						if(cbId == mDataHotLoadTimeStamp) {
							mDataHotLoadTimeStamp = -1;
							
							// On failure the list is shown again over its empty view, the error
							// text appears as a toast, and the loaded flag stays false so the load
							// is retried later.
							mHotListView.setEmptyView(findViewById(R.id.list_empty2));
							mHotAdapter.notifyDataSetChanged();
							vLoading.setVisibility(View.GONE);
							mHotListView.setVisibility(View.VISIBLE);
							
							Toast.makeText(TabHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							mHotListView.stopLoadMore();
							mHotListView.stopRefresh();
							mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
						}
					}
				}, mHotPageId, mDataHotLoadTimeStamp, true);
			}
		} else if(currIndex == 1) {
			// Same first-load flow for the latest tab, using its own stamp, page index and flag.
			if(mLatestDataLoaded) {
				mLatestAdapter.notifyDataSetChanged();
			} else {
				mLatestPageId = 0;
				mLatestListView.stopRefresh();
				mLatestListView.stopLoadMore();
				mLatestListView.setPullRefreshEnable(true);
				mLatestListView.setVisibility(View.GONE);
				vLoading.setVisibility(View.VISIBLE);
				
				mDataLatestLoadTimeStamp = System.currentTimeMillis();
				RestDataLoader.loadLatestAnimation(new RestDataLoader.LoadAnimationDataListener() {
					
					@Override
					public void onLoadSuccess(boolean hasNextPage,
							List<MYAnimationV3> animations, long cbId) {
						if(cbId == mDataLatestLoadTimeStamp) {
							mDataLatestLoadTimeStamp = -1;
							
							mLatestListView.setVisibility(View.VISIBLE);
							vLoading.setVisibility(View.GONE);
							mLatestListView.stopRefresh();
							mLatestListView.stopLoadMore();
							
							mLastestAnimations.clear();
							mLastestAnimations.addAll(animations);
							mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
							mLatestAdapter.notifyDataSetChanged();
							mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
							mLatestDataLoaded = true;
							
							mLatestListView.setPullLoadEnable(hasNextPage);
							if(hasNextPage) {
								mLatestPageId++;
							}
						}
					}
					
					@Override
					public void onLoadFailed(String errMsg, long cbId) {
						if(cbId == mDataLatestLoadTimeStamp) {
							mDataLatestLoadTimeStamp = -1;
							
							mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
							mLatestAdapter.notifyDataSetChanged();
							
							vLoading.setVisibility(View.GONE);
							mLatestListView.setVisibility(View.VISIBLE);
							
							Toast.makeText(TabHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							mLatestListView.stopRefresh();
							mLatestListView.stopLoadMore();
							mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
						}
					}
				}, mLatestPageId, mDataLatestLoadTimeStamp, true);
			}
		}
	}
	
	/**
	 * Pager adapter using the View-based callbacks. Its pages are the two wrapper views in
	 * listViews, and each page object is the view itself.
	 */
	private class XLPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// Always two pages, since initXListViews adds exactly two wrappers.
			return listViews.size();
		}

		/**
		 * Adds the page and then runs the same first-load check as onPageSelected. The check is
		 * keyed on currIndex, not position, so when both pages are instantiated the current tab's
		 * check runs twice; the second request overwrites the stamp and only its callback is
		 * applied.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position));
			if(currIndex == 0) {
				if(mHotDataLoaded) {
					mHotAdapter.notifyDataSetChanged();
				} else {
					mHotPageId = 0;
					mHotListView.setPullRefreshEnable(true);
					vLoading.setVisibility(View.VISIBLE);
					mHotListView.setVisibility(View.GONE);
					mHotListView.stopRefresh();
					mHotListView.stopLoadMore();
					
					mDataHotLoadTimeStamp = System.currentTimeMillis();
					RestDataLoader.loadHotAnimation(new RestDataLoader.LoadAnimationDataListener() {
						
						@Override
						public void onLoadSuccess(boolean hasNextPage,
								List<MYAnimationV3> animations, long cbId) {
							if(cbId == mDataHotLoadTimeStamp) {
								mDataHotLoadTimeStamp = -1;
								
								vLoading.setVisibility(View.GONE);
								mHotListView.setVisibility(View.VISIBLE);
								mHotListView.stopRefresh();
								mHotListView.stopLoadMore();
								
								mHotAnimations.clear();
								mHotAnimations.addAll(animations);
								mHotListView.setEmptyView(findViewById(R.id.list_empty2));
								mHotAdapter.notifyDataSetChanged();
								mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
								mHotDataLoaded = true;
								
								if(hasNextPage) {
									mHotPageId++;
								}
								
								mHotListView.setPullLoadEnable(hasNextPage);
							}
						}
						
						@Override
						public void onLoadFailed(String errMsg, long cbId) {
							if(cbId == mDataHotLoadTimeStamp) {
								mDataHotLoadTimeStamp = -1;
								
								mHotListView.setEmptyView(findViewById(R.id.list_empty2));
								mHotAdapter.notifyDataSetChanged();
								vLoading.setVisibility(View.GONE);
								mHotListView.setVisibility(View.VISIBLE);
								
								Toast.makeText(TabHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								mHotListView.stopRefresh();
								mHotListView.stopLoadMore();
								mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
							}
						}
					}, mHotPageId, mDataHotLoadTimeStamp, true);
				}
			} else if(currIndex == 1) {
				if(mLatestDataLoaded) {
					mLatestAdapter.notifyDataSetChanged();
				} else {
					mLatestPageId = 0;
					mLatestListView.stopRefresh();
					mLatestListView.stopLoadMore();
					mLatestListView.setPullRefreshEnable(true);
					vLoading.setVisibility(View.VISIBLE);
					mLatestListView.setVisibility(View.GONE);
					
					mDataLatestLoadTimeStamp = System.currentTimeMillis();
					RestDataLoader.loadLatestAnimation(new RestDataLoader.LoadAnimationDataListener() {
						
						@Override
						public void onLoadSuccess(boolean hasNextPage,
								List<MYAnimationV3> animations, long cbId) {
							if(cbId == mDataLatestLoadTimeStamp) {
								mDataLatestLoadTimeStamp = -1;
								
								mLatestListView.setVisibility(View.VISIBLE);
								vLoading.setVisibility(View.GONE);
								mLatestListView.stopRefresh();
								mLatestListView.stopLoadMore();
								
								mLastestAnimations.clear();
								mLastestAnimations.addAll(animations);
								mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
								mLatestAdapter.notifyDataSetChanged();
								mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
								mLatestDataLoaded = true;
								
								mLatestListView.setPullLoadEnable(hasNextPage);
								if(hasNextPage) {
									mLatestPageId++;
								}
							}
						}
						
						@Override
						public void onLoadFailed(String errMsg, long cbId) {
							if(cbId == mDataLatestLoadTimeStamp) {
								mDataLatestLoadTimeStamp = -1;
								
								mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
								mLatestListView.setVisibility(View.VISIBLE);
								vLoading.setVisibility(View.GONE);
								
								Toast.makeText(TabHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								mLatestListView.stopRefresh();
								mLatestListView.stopLoadMore();
								mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
								mLatestAdapter.notifyDataSetChanged();
							}
						}
					}, mLatestPageId, mDataLatestLoadTimeStamp, true);
				}
			}
			// The view itself is returned as the key, which is why isViewFromObject can compare by
			// identity.
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return view == object;
		}

		/**
		 * The saved state is ignored. Restoring only reruns the current tab's first-load check,
		 * showing the loading view by direct lookup while leaving the list's visibility unchanged
		 * until a callback applies.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			if(currIndex == 0) {
				if(mHotDataLoaded) {
					mHotAdapter.notifyDataSetChanged();
				} else {
					mHotPageId = 0;
					mHotListView.setPullRefreshEnable(true);
					// Looks up the same view held in vLoading.
					findViewById(R.id.v_loading).setVisibility(View.VISIBLE);
					mHotListView.stopRefresh();
					mHotListView.stopLoadMore();
					
					mDataHotLoadTimeStamp = System.currentTimeMillis();
					RestDataLoader.loadHotAnimation(new RestDataLoader.LoadAnimationDataListener() {
						
						@Override
						public void onLoadSuccess(boolean hasNextPage,
								List<MYAnimationV3> animations, long cbId) {
							if(cbId == mDataHotLoadTimeStamp) {
								mDataHotLoadTimeStamp = -1;
								
								mHotListView.setVisibility(View.VISIBLE);
								vLoading.setVisibility(View.GONE);
								mHotListView.stopRefresh();
								mHotListView.stopLoadMore();
								
								mHotAnimations.clear();
								mHotAnimations.addAll(animations);
								mHotListView.setEmptyView(findViewById(R.id.list_empty2));
								mHotAdapter.notifyDataSetChanged();
								mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
								mHotDataLoaded = true;
								
								if(hasNextPage) {
									mHotPageId++;
								}
								
								mHotListView.setPullLoadEnable(hasNextPage);
							}
						}
						
						@Override
						public void onLoadFailed(String errMsg, long cbId) {
							if(cbId == mDataHotLoadTimeStamp) {
								mDataHotLoadTimeStamp = -1;
								
								mHotListView.setEmptyView(findViewById(R.id.list_empty2));
								mHotAdapter.notifyDataSetChanged();
								mHotListView.stopLoadMore();
								mHotListView.stopRefresh();
								mHotListView.setVisibility(View.VISIBLE);
								vLoading.setVisibility(View.GONE);
								
								Toast.makeText(TabHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								mHotListView.stopRefresh();
								mHotListView.setRefreshTime(DateFormatUtil.getNowDateString());
							}
						}
					}, mHotPageId, mDataHotLoadTimeStamp, true);
				}
			} else if(currIndex == 1) {
				if(mLatestDataLoaded) {
					mLatestAdapter.notifyDataSetChanged();
				} else {
					mLatestPageId = 0;
					mLatestListView.stopRefresh();
					mLatestListView.stopLoadMore();
					mLatestListView.setPullRefreshEnable(true);
					findViewById(R.id.v_loading).setVisibility(View.VISIBLE);
					
					mDataLatestLoadTimeStamp = System.currentTimeMillis();
					RestDataLoader.loadLatestAnimation(new RestDataLoader.LoadAnimationDataListener() {
						
						@Override
						public void onLoadSuccess(boolean hasNextPage,
								List<MYAnimationV3> animations, long cbId) {
							if(cbId == mDataLatestLoadTimeStamp) {
								mDataLatestLoadTimeStamp = -1;
								
								mLatestListView.setVisibility(View.VISIBLE);
								vLoading.setVisibility(View.GONE);
								mLatestListView.stopRefresh();
								mLatestListView.stopLoadMore();
								
								mLastestAnimations.clear();
								mLastestAnimations.addAll(animations);
								mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
								mLatestAdapter.notifyDataSetChanged();
								mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
								mLatestDataLoaded = true;
								
								mLatestListView.setPullLoadEnable(hasNextPage);
								if(hasNextPage) {
									mLatestPageId++;
								}
							}
						}
						
						@Override
						public void onLoadFailed(String errMsg, long cbId) {
							if(cbId == mDataLatestLoadTimeStamp) {
								mDataLatestLoadTimeStamp = -1;
								
								mLatestListView.setEmptyView(findViewById(R.id.list_empty2));
								mLatestAdapter.notifyDataSetChanged();
								mLatestListView.setVisibility(View.VISIBLE);
								vLoading.setVisibility(View.GONE);
								
								Toast.makeText(TabHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								mLatestListView.stopRefresh();
								mLatestListView.stopLoadMore();
								mLatestListView.setRefreshTime(DateFormatUtil.getNowDateString());
							}
						}
					}, mLatestPageId, mDataLatestLoadTimeStamp, true);
				}
			}
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState relies only on the activity's own fields.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
}
