/*
 * Shows a screen with two swipeable pages, favorite animations and animation categories, which can
 * be opened as a WeChat response when the intent carries a "wx_bundle" extra. onCreate builds both
 * pull-to-refresh lists, places them in a ViewPager that starts on the category page, and hides
 * the pager behind a loading view until doInitOk or doInitFailed runs. Selecting or instantiating
 * a page calls doLoadData, which fetches the data of the page in currIndex the first time it is
 * shown; refresh and more handle pull-to-refresh and load-more. Every request stamps
 * mDataLoadTimeStamp with the current time, and each callback acts only when its id still equals
 * that stamp, so replies to superseded requests are dropped. Favorite additions and removals made
 * elsewhere arrive through a Handler registered with MessageCenter.
 */
package com.ixvinia.yoyo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.ixvinia.yoyo.api.beans.FavoriteAnimation;
import com.ixvinia.yoyo.api.beans.FavoriteAnimationV3;
import com.ixvinia.yoyo.api.content.RestDataLoader;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimationCategory;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.server.beans.NotificationMessageDataList;
import com.ixvinia.yoyo.api.widget.CommonXListViewWithTip;
import com.ixvinia.yoyo.api.widget.NotificationViewFlipper;
import com.ixvinia.yoyo.api.widget.XListView;
import com.ixvinia.yoyo.util.DateFormatUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.ixvinia.yoyo.view.FavoriteAnimationAdapter;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the XListView listener for both lists, telling them apart by reference in refresh and
 * more, and as the pager's page-change listener.
 */
public class PickAnimationActivity extends ActivitySupportLanch implements
		XListView.IXListViewListener, ViewPager.OnPageChangeListener {
	/**
	 * The same list object is handed to mFavAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	private List<FavoriteAnimationV3> mFavAnimationData = new ArrayList<FavoriteAnimationV3>();
	/**
	 * Shared in place with mCategoryAdpater, like mFavAnimationData.
	 */
	private List<MYAnimationCategory> mCategorys = new ArrayList<MYAnimationCategory>();
	private FavoriteAnimationAdapter mFavAdapter;
	private Handler mHandler;
	private XListView mFavListView = null;
	private XListView mCategoryListView = null;
	private Button btnBack;
	private View vLoading;
	private TabCategoryActivity.AnimationCategoryGridAdapter mCategoryAdpater = null;
	/**
	 * Page index passed with the next category request: set to 0 on refresh and first load, and
	 * incremented only when a reply reports hasNextPage.
	 */
	private int mCategoryPageId = 0;
	/**
	 * Set only in success callbacks, so a failed first load is retried the next time the page is
	 * selected.
	 */
	private boolean mFavDataLoaded = false;
	private boolean mCateogryDataLoaded = false;
	private Bundle wxBundle;
	private IWXAPI api;
	/**
	 * True only when this activity called startAD, so onDestroy calls finishAD only for ads it
	 * started itself.
	 */
	private boolean mYouMiPayInitFlag = false;

	/**
	 * Pages are the two list wrappers in listViews: index 0 holds favorites and index 1 holds
	 * categories.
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
			return listViews.size();
		}

		/**
		 * doLoadData reads currIndex rather than position, so creating either page loads the data
		 * of the currently selected tab.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position));

			doLoadData();

			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

			// saveState returns null, so nothing is restored here; the call only starts a data
			// load for the current tab.
			doLoadData();
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The API handle is passed to the favorites adapter, which uses it for the WeChat
		// response.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		setContentView(R.layout.weixin_response_pick_animation_act);

		// A non-null bundle marks a WeChat launch; it decides whether the back button is shown and
		// is passed to both adapters.
		wxBundle = getIntent().getBundleExtra("wx_bundle");

		MiYouApp.Instance().getAppReference().setHasRickedAnimationFromWeiXin(true);

		// 友盟更新
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// 友盟自动回复推送通知
		UMFeedbackService
				.enableNewReplyNotification(this, NotificationType.AlertDialog);

		boolean isFromWx = false;
		if (wxBundle != null) {
			isFromWx = true;
		}
		
		if (isFromWx) {
			// Registration lets the response callback in initXListViews finish this activity
			// together with every other activity in the list; onDestroy removes it again.
			MiYouApp.Instance().getStartedActivitys().add(this);
		}

		initNotificationView();

		// Must run before initPagerView: the pager adapter's getCount and instantiateItem read
		// listViews, which this call fills.
		initXListViews();

		initPagerView();

		btnBack = (Button) findViewById(R.id.btn_back);

		// The back button appears only for a WeChat launch.
		btnBack.setVisibility(isFromWx ? View.VISIBLE : View.GONE);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vLoading = findViewById(R.id.v_loading);
		// The pager stays hidden until doInitOk or doInitFailed makes it visible.
		vLoading.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.GONE);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// MSG_ADD_FAVORITE: animation added to favorites, MSG_DELETE_FAVORITE: removed from favorites
				if (msg.what == MessageCenter.MSG_ADD_FAVORITE) {
					MYAnimationV3 ani = (MYAnimationV3) msg.obj;
					FavoriteAnimationV3 fa = new FavoriteAnimationV3(ani);
					// List.remove matches by equals, so removing before adding moves an animation
					// that is already present to the end instead of listing it twice.
					mFavAnimationData.remove(fa);
					mFavAnimationData.add(fa);
					mFavAdapter.notifyDataSetChanged();
				} else if (msg.what == MessageCenter.MSG_DELETE_FAVORITE) {
					MYAnimationV3 ani = (MYAnimationV3) msg.obj;
					FavoriteAnimation fa = new FavoriteAnimation(ani);
					mFavAnimationData.remove(fa);
					mFavAdapter.notifyDataSetChanged();
				}
			}
		};
		// The handler stays registered until onDestroy removes it.
		MessageCenter.addNewObserver(mHandler);

		 // The ad start happens once for the whole app; later instances find isInitAD true and
		 // leave mYouMiPayInitFlag false.
		 if (!MiYouApp.Instance().getAppReference().isInitAD()) {
		 MiYouApp.Instance().getAppReference().startAD();
		 mYouMiPayInitFlag = true;
		 }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		DBUtils.destroy();

		MessageCenter.removeObserver(mHandler);
		MiYouApp.Instance().getStartedActivitys().remove(this);

		// Any exception from finishAD is swallowed, so super.onDestroy still runs.
		if (mYouMiPayInitFlag) {
			try {
				MiYouApp.Instance().getAppReference().finishAD();
				mYouMiPayInitFlag = false;
			} catch (Exception ex) {
			}
		}

		super.onDestroy();
	}

	private void initNotificationView() {
		// The stored notifications page through the flipper; without any it is hidden.
		NotificationViewFlipper flipper = (NotificationViewFlipper) findViewById(R.id.notification_view);
		List<NotificationMessageDataList.NotificationMessage> msgs = MiYouApp.Instance().getAppReference().getNotificationMessages();
		if (msgs.isEmpty()) {
			flipper.setVisibility(View.GONE);
		} else {
			flipper.setData(msgs);
		}
	}

	private ImageView cursor;
	private TextView tabIndicatorFavView;
	private TextView tabIndicatorCategoryView;
	private int bmpW;
	private int offset = 0;
	private int currIndex = 0;
	private ViewPager mPager;
	/**
	 * Filled by initXListViews in page order; XLPagerAdapter indexes into it by position.
	 */
	private List<View> listViews = new ArrayList<View>();

	private void initXListViews() {
		tabIndicatorFavView = (TextView) findViewById(R.id.tabIndicatorFavView);
		tabIndicatorCategoryView = (TextView) findViewById(R.id.tabIndicatorCategoryView);

		// Tapping a tab label only switches the page; onPageSelected then moves the cursor and
		// loads the data.
		tabIndicatorFavView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
			}
		});

		tabIndicatorCategoryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
		});

		CommonXListViewWithTip mFavLv = new CommonXListViewWithTip(this);
		mFavListView = mFavLv.getXListView();
		// Only the favorites wrapper hides its tip; the category wrapper keeps its tip visible.
		mFavLv.hideTip();
		mFavListView.setHeaderDividersEnabled(false);
		mFavListView.setXListViewListener(this);
		// Load-more starts disabled and is turned on later from each reply's hasNextPage.
		mFavListView.setPullLoadEnable(false);
		mFavListView.setPullRefreshEnable(true);

		CommonXListViewWithTip mCategoryLv = new CommonXListViewWithTip(this);
		mCategoryListView = mCategoryLv.getXListView();
		mCategoryListView.setHeaderDividersEnabled(false);
		mCategoryListView.setXListViewListener(this);
		mCategoryListView.setPullLoadEnable(false);
		mCategoryListView.setPullRefreshEnable(true);

		mFavAdapter = new FavoriteAnimationAdapter(
				PickAnimationActivity.this,
				mFavAnimationData,
				wxBundle,
				api,
				new WeChatUtil.onWXMessageResponseCallBack() {

					@Override
					public void doResponseMessageFinished() {
						finish();

						// Once the WeChat response is sent, this activity and every registered
						// activity are finished, and the list is cleared so it holds no finished
						// activities.
						List<Activity> acs = MiYouApp.Instance()
								.getStartedActivitys();
						for (Activity activity : acs) {
							activity.finish();
						}
						acs.clear();
					}
				});
		mFavListView.setAdapter(mFavAdapter);
		mFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions include header rows. With one header, position 1 maps to index
				// 0, and a click on the header itself gives -1, which the range check ignores.
				final int index = position - mFavListView.getHeaderViewsCount();
				if (index >= 0 && index < mFavAnimationData.size()) {
					mFavAdapter.doPreviewAnimation(mFavAnimationData
							.get(index));
				}
			}
		});

		mCategoryAdpater = new TabCategoryActivity.AnimationCategoryGridAdapter(mCategorys,
				wxBundle, this);

		mCategoryListView.setAdapter(mCategoryAdpater);

		listViews.add(mFavLv);
		listViews.add(mCategoryLv);
	}

	private void initPagerView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The indicator drawable's width is used for both the offset and the cursor steps.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_indicator).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the indicator within a half-screen tab. For example, with screenW 720 and bmpW
		// 60, offset is 720/4 - 60/2 = 150, so a 60px cursor at x=150 sits in the middle of the
		// first 360px tab.
		offset = screenW / 4 - bmpW / 2;// 计算偏移量

		mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setAdapter(new XLPagerAdapter());
		mPager.setOnPageChangeListener(this);
		// Starts on the categories page, so currIndex 1 is also what the first doLoadData call
		// sees.
		currIndex = 1;
		mPager.setCurrentItem(currIndex);// 初始为第二页
	}

	/**
	 * Token of the newest pending request; -1 means none. Refresh, more and first loads on both
	 * lists share it, so starting any load makes the callbacks of the previous one ignore their
	 * result.
	 */
	private long mDataLoadTimeStamp = -1;

	@Override
	public void refresh(ListView lv) {
		if (lv == mFavListView) {
			mFavListView.stopRefresh();

			// This stamp is passed to the loader and returned as the callback id, which is
			// compared below.
			mDataLoadTimeStamp = System.currentTimeMillis();

			// A refresh asks for the first 20 favorites from offset 0 and replaces the list
			// instead of appending.
			RestDataLoader.loadFavAnimations(
					0,
					20,
					getApplicationContext(),
					new RestDataLoader.LoadFavAnimationDataListener() {

						@Override
						public void onLoadSuccess(
								List<FavoriteAnimationV3> animations,
								boolean hasNextPage, long id) {
							// A mismatch means a newer request has replaced this one, so the reply
							// is dropped and the newer request's state is left intact.
							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mFavListView.stopRefresh();

								mFavAnimationData.clear();
								mFavAnimationData.addAll(animations);
								mFavAdapter.notifyDataSetChanged();
								// The empty view is attached only after a reply, so the empty
								// placeholder is not shown while the first load is still running.
								mFavListView.setEmptyView(findViewById(R.id.list_empty2));
								mFavListView
										.setRefreshTime(DateFormatUtil
												.getNowDateString());
								mFavListView.setPullLoadEnable(hasNextPage);
							}
						}

						@Override
						public void onLoadFailed(final String errMsg, long id) {

							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mFavListView.setEmptyView(findViewById(R.id.list_empty2));
								mFavAdapter.notifyDataSetChanged();
								findViewById(R.id.v_loading).setVisibility(
										View.GONE);
								Toast.makeText(PickAnimationActivity.this,
										errMsg, Toast.LENGTH_SHORT).show();
								mFavListView.stopRefresh();
								mFavListView.setRefreshTime(DateFormatUtil
										.getNowDateString());
							}
						}
					}, mDataLoadTimeStamp);
		} else {
			mCategoryListView.stopRefresh();

			// Refresh starts again from the first page and clears the list on success instead of
			// merging.
			mCategoryPageId = 0;

			mDataLoadTimeStamp = System.currentTimeMillis();

			RestDataLoader.loadAnimationCategorys(
					new RestDataLoader.LoadAnimationCategoryListener() {

						@Override
						public void onLoadSuccess(
								boolean hasNextPage,
								List<MYAnimationCategory> categorys, long id) {
							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mCateogryDataLoaded = true;

								mCategoryListView.stopRefresh();

								mCategorys.clear();
								mCategorys.addAll(categorys);
								mCategoryAdpater.notifyDataSetChanged();

								mCategoryListView
										.setEmptyView(findViewById(R.id.list_empty2));
								mCategoryListView
										.setRefreshTime(DateFormatUtil
												.getNowDateString());
								mCategoryListView
										.setPullLoadEnable(hasNextPage);

								// The next page is counted only when the server reports one, so
								// more() asks for the following page.
								if (hasNextPage) {
									mCategoryPageId++;
								}
							}
						}

						@Override
						public void onLoadFailed(String errMsg, long id) {
							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mCategoryListView.stopRefresh();
							}
						}
					}, false, mCategoryPageId, mDataLoadTimeStamp);
		}
	}

	@Override
	public void more(ListView lv) {
		if (lv == mCategoryListView) {
			mCategoryListView.stopRefresh();

			mDataLoadTimeStamp = System.currentTimeMillis();

			// Requests the page numbered mCategoryPageId, which the previous successful reply has
			// already advanced.
			RestDataLoader.loadAnimationCategorys(
					new RestDataLoader.LoadAnimationCategoryListener() {

						@Override
						public void onLoadSuccess(
								boolean hasNextPage,
								List<MYAnimationCategory> categorys, long id) {
							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mCateogryDataLoaded = true;

								mCategoryListView.stopRefresh();

								// Entries equal to incoming ones are removed before appending, so
								// a page fetched twice does not duplicate rows and repeated items
								// move to the end.
								mCategorys.removeAll(categorys);
								mCategorys.addAll(categorys);
								mCategoryAdpater.notifyDataSetChanged();

								mCategoryListView
										.setEmptyView(findViewById(R.id.list_empty2));
								mCategoryListView
										.setRefreshTime(DateFormatUtil
												.getNowDateString());
								mCategoryListView
										.setPullLoadEnable(hasNextPage);

								if (hasNextPage) {
									mCategoryPageId++;
								}
							}
						}

						@Override
						public void onLoadFailed(String errMsg, long id) {
							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mCategoryListView.stopRefresh();
							}
						}
					}, false, mCategoryPageId, mDataLoadTimeStamp);
		} else if (lv == mFavListView) {
			mFavListView.stopRefresh();

			mDataLoadTimeStamp = System.currentTimeMillis();

			// The offset equals the number of favorites already held. With 20 loaded, this asks
			// for up to 20 rows starting at offset 20.
			RestDataLoader.loadFavAnimations(
					mFavAnimationData.size(),
					20,
					getApplicationContext(),
					new RestDataLoader.LoadFavAnimationDataListener() {

						@Override
						public void onLoadSuccess(
								List<FavoriteAnimationV3> animations,
								boolean hasNextPage, long id) {

							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mFavListView.stopRefresh();

								// Merges the same way as the category load-more: equal entries are
								// removed, then the new page is appended.
								mFavAnimationData.removeAll(animations);
								mFavAnimationData.addAll(animations);
								mFavAdapter.notifyDataSetChanged();
								mFavListView
										.setEmptyView(findViewById(R.id.list_empty2));
								mFavListView
										.setRefreshTime(DateFormatUtil
												.getNowDateString());
								mFavListView.setPullLoadEnable(hasNextPage);
							}
						}

						@Override
						public void onLoadFailed(final String errMsg, long id) {

							if (mDataLoadTimeStamp == id) {
								mDataLoadTimeStamp = -1;

								mFavListView
										.setEmptyView(findViewById(R.id.list_empty2));
								mFavAdapter.notifyDataSetChanged();
								Toast.makeText(PickAnimationActivity.this,
										errMsg, Toast.LENGTH_SHORT).show();
								mFavListView.stopRefresh();
								mFavListView.setRefreshTime(DateFormatUtil
										.getNowDateString());
							}
						}
					}, mDataLoadTimeStamp);
		}
	}

	private void doLoadData() {
		// currIndex is the selected page, set in onPageSelected before this runs.
		if (currIndex == 0) {
			if (mFavDataLoaded) {
				// Once loaded, the page is only redrawn, which shows changes the message handler
				// made while the page was off screen.
				mFavAdapter.notifyDataSetChanged();
			} else {
				mFavListView.setPullRefreshEnable(true);

				// The shared loading overlay covers the page until either callback hides it.
				findViewById(R.id.v_loading).setVisibility(View.VISIBLE);

				mFavListView.stopRefresh();

				mFavListView.stopLoadMore();

				mDataLoadTimeStamp = System.currentTimeMillis();

				RestDataLoader.loadFavAnimations(
						0,
						20,
						getApplicationContext(),
						new RestDataLoader.LoadFavAnimationDataListener() {

							@Override
							public void onLoadSuccess(
									List<FavoriteAnimationV3> animations,
									boolean hasNextPage, long id) {
								if (mDataLoadTimeStamp == id) {
									mDataLoadTimeStamp = -1;

									findViewById(R.id.v_loading).setVisibility(
											View.GONE);

									mFavDataLoaded = true;

									mFavListView.stopRefresh();
									mFavAnimationData.clear();
									mFavAnimationData.addAll(animations);
									mFavAdapter.notifyDataSetChanged();
									mFavListView
											.setEmptyView(findViewById(R.id.list_empty2));
									mFavListView
											.setRefreshTime(DateFormatUtil
													.getNowDateString());
									mFavListView.setPullLoadEnable(hasNextPage);
								}
							}

							@Override
							public void onLoadFailed(final String errMsg,
									long id) {

								if (mDataLoadTimeStamp == id) {
									mDataLoadTimeStamp = -1;

									mFavListView
											.setEmptyView(findViewById(R.id.list_empty2));
									mFavAdapter.notifyDataSetChanged();
									findViewById(R.id.v_loading).setVisibility(
											View.GONE);
									Toast.makeText(PickAnimationActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
									mFavListView.stopRefresh();
									mFavListView.setRefreshTime(DateFormatUtil
											.getNowDateString());
								}
							}
						}, mDataLoadTimeStamp);
			}
		} else if (currIndex == 1) {
			if (mCateogryDataLoaded) {
				mCategoryAdpater.notifyDataSetChanged();
			} else {
				// A first load always begins at page 0, and the success callback replaces whatever
				// categories are held.
				mCategoryPageId = 0;

				mCategoryListView.stopRefresh();
				mCategoryListView.setPullRefreshEnable(true);
				findViewById(R.id.v_loading).setVisibility(View.VISIBLE);

				mDataLoadTimeStamp = System.currentTimeMillis();

				RestDataLoader.loadAnimationCategorys(
						new RestDataLoader.LoadAnimationCategoryListener() {

							@Override
							public void onLoadSuccess(
									boolean hasNextPage,
									List<MYAnimationCategory> categorys, long id) {
								if (mDataLoadTimeStamp == id) {
									findViewById(R.id.v_loading).setVisibility(
											View.GONE);

									mCateogryDataLoaded = true;

									mCategoryListView.stopRefresh();

									mCategorys.clear();
									mCategorys.addAll(categorys);
									mCategoryAdpater.notifyDataSetChanged();

									mCategoryListView
											.setEmptyView(findViewById(R.id.list_empty2));
									mCategoryListView
											.setRefreshTime(DateFormatUtil
													.getNowDateString());
									mCategoryListView
											.setPullLoadEnable(hasNextPage);

									if (hasNextPage) {
										mCategoryPageId++;
									}

									// The token is cleared only after the result is applied; a
									// newer request stamped in between is unaffected, because this
									// branch ran only on a match.
									mDataLoadTimeStamp = -1;
								}
							}

							@Override
							public void onLoadFailed(String errMsg, long id) {
								if (mDataLoadTimeStamp == id) {
									findViewById(R.id.v_loading).setVisibility(
											View.GONE);
									mCategoryListView.stopRefresh();
									// the token stays: with no cache, the server's reply follows
								}
							}
						}, true, mCategoryPageId, mDataLoadTimeStamp);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Each tab spans offset*2+bmpW pixels, which is half the screen. With offset 150 and bmpW
		// 60, moving from page 1 to page 0 slides the cursor from x=510 to x=150; the start uses
		// the old currIndex, so it is read before the update.
		Animation animation = new TranslateAnimation(offset + currIndex
				* (offset * 2 + bmpW), offset + index * (offset * 2 + bmpW),
				0, 0);
		// Must be set before doLoadData, which loads the page in currIndex.
		currIndex = index;
		// Without fill-after the cursor would jump back to its layout position when the animation
		// ends.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);

		doLoadData();
	}

	@Override
	public void doInitOk() {
		vLoading.setVisibility(View.GONE);
		mPager.setVisibility(View.VISIBLE);
	}

	@Override
	public void doInitFailed(String errMsg) {
		// A failed init reveals the pager just like a successful one, so the lists stay usable and
		// the error message is not shown.
		vLoading.setVisibility(View.GONE);
		mPager.setVisibility(View.VISIBLE);
	}
}
