/*
 * Lists the user's favorite animations, fetched from RestDataLoader in pages of 20 into
 * mAnimationData, which FavoriteAnimationAdapter renders. A Handler registered with MessageCenter
 * in onCreate and removed in onDestroy patches the list when favorites are added or deleted, and
 * redraws it when a download finishes or fails. Loads use a timestamp token: mDataLoadTimeStamp is
 * set before each request, and a callback acts only while its cbId still matches. The adapter's
 * WeChat response callback finishes this activity and every activity in the app's started-activity
 * list.
 */
package com.ixvinia.yoyo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinia.yoyo.api.beans.FavoriteAnimation;
import com.ixvinia.yoyo.api.beans.FavoriteAnimationV3;
import com.ixvinia.yoyo.api.content.RestDataLoader;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;
import com.ixvinia.yoyo.api.widget.XListView;
import com.ixvinia.yoyo.util.DateFormatUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.ixvinia.yoyo.view.FavoriteAnimationAdapter;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tab showing the favorite animations, newest first.
 */
public class TabFavoriteActivity extends ActivitySupportExit implements XListView.IXListViewListener {
    
    /**
     * Shared with the adapter by reference; loads and Handler messages edit it in place before
     * calling notifyDataSetChanged.
     */
    private List<FavoriteAnimationV3> mAnimationData = new ArrayList<FavoriteAnimationV3>();
    private XListView mDataListView;
    private FavoriteAnimationAdapter mAdapter;
    
    private Handler mHandler = null;
	private IWXAPI api;
	private Bundle wxBundle = null;
	/**
	 * Token of the pending load (its start time), or -1 when none is pending; a newer request
	 * overwrites it, so older responses are ignored.
	 */
	private long mDataLoadTimeStamp = -1;
	
	/** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		setContentView(R.layout.frame_tab_favorite_act);
		
		mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case MessageCenter.MSG_ADD_FAVORITE: // animation added to favorites
                    MYAnimationV3 data = (MYAnimationV3)msg.obj;
                    FavoriteAnimationV3 fa = new FavoriteAnimationV3(data);
                    // Removing before adding means re-adding an animation already listed leaves a
                    // single entry, which sortData then puts in date order.
                    mAnimationData.remove(fa);
                    mAnimationData.add(fa);
                    TabFavoriteActivity.this.sortData();
                    mAdapter.notifyDataSetChanged();
                    break;
                    
                case MessageCenter.MSG_DELETE_FAVORITE: // animation removed from favorites
                    data = (MYAnimationV3)msg.obj;
                    FavoriteAnimation delFa = new FavoriteAnimation(data);
                    mAnimationData.remove(delFa);
                    TabFavoriteActivity.this.sortData();
                    mAdapter.notifyDataSetChanged();
                    break;
                    
                case MessageCenter.MSG_UPDATE_ANIMATION_DOWNLOAD_INFO: // animation download finished
                    MYAnimation mi = new MYAnimation();
                    // msg.obj carries only the animation id; a bare MYAnimation with that id is
                    // the probe, and the list is redrawn only when contains reports a match.
                    mi.setId((Long)msg.obj);
                    if(mAnimationData.contains(mi)) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MessageCenter.MSG_ANIMATION_DOWNLOAD_ERROR_INFO: // animation download failed: {id, error message}
                    // The payload is a two-element array: the animation id at index 0 and the
                    // error text at index 1.
                    Object[] params = (Object[])msg.obj;
                    mi = new MYAnimation();
                    mi.setId((Long)params[0]);
                    if(mAnimationData.contains(mi)) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The toast appears even when the failed animation is not in this list.
                    Toast.makeText(TabFavoriteActivity.this, (String)params[1], Toast.LENGTH_SHORT).show();
                    break;
                }
            }
		    
		};
		// Registered before initView starts the first load, so messages that arrive while it runs
		// are already handled.
		MessageCenter.addNewObserver(mHandler);
		
        initView();
    }
	
	@Override
	protected void onDestroy() {
	    Log.d("TEST", "TabFavoriteActvity onDestroy");
	    MiYouApp.Instance().getStartedActivitys().remove(this);
	    // After this call MessageCenter no longer delivers to this Handler, so no list updates
	    // reach a destroyed activity.
	    MessageCenter.removeObserver(mHandler);
	    super.onDestroy();
	}
	
	private void sortData() {
	    // Newest first: a larger getAddDate sorts earlier, e.g. add dates 5 and 9 end up ordered
	    // 9, 5. Equal dates compare as 0, and Collections.sort is stable, so ties keep their
	    // current order.
	    Collections.sort(mAnimationData, new Comparator<FavoriteAnimationV3>() {

            @Override
            public int compare(FavoriteAnimationV3 lhs, FavoriteAnimationV3 rhs) {
                if(lhs.getAddDate() > rhs.getAddDate()) {
                    return -1;
                } else if(lhs.getAddDate() < rhs.getAddDate()) {
                    return 1;
                } else {
                    return 0;
                }
            }
	        
	    });
	}
	
	private void initView() {
	    mDataListView = (XListView) findViewById(R.id.grid_view);
        mDataListView.setHeaderDividersEnabled(false);
        mDataListView.setXListViewListener(this);
        // Pull-to-refresh is off; the full reload runs once, called directly at the end of
        // initView.
        mDataListView.setPullRefreshEnable(false);
        mDataListView.setPullLoadEnable(true);
        mAdapter = new FavoriteAnimationAdapter(this, mAnimationData, wxBundle, api, new WeChatUtil.onWXMessageResponseCallBack() {

            @Override
            public void doResponseMessageFinished() {
                // finish() only schedules destruction, so no onDestroy removals from the
                // started-activity list run while this loop iterates; the list is cleared
                // afterwards.
                finish();
                List<Activity> activitys = MiYouApp.Instance().getStartedActivitys();
                for(Activity activity : activitys) {
                    activity.finish();
                }
                
                activitys.clear();
            }
        });
        mDataListView.setAdapter(mAdapter);
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include XListView header views; e.g. with one header, a tap at
                // position 1 maps to item 0. Taps outside the data range are ignored.
                int pos = position - mDataListView.getHeaderViewsCount();
                if(pos >= 0 && pos < mAnimationData.size()) {
                    mAdapter.doPreviewAnimation(mAnimationData.get(pos));
                }
            }
            
        });
        mAdapter.notifyDataSetChanged();
        
        // The list stays hidden behind the loading view until the first load answers, with either
        // success or failure.
        mDataListView.setVisibility(View.GONE);
        findViewById(R.id.v_loading).setVisibility(View.VISIBLE);
        
        refresh(mDataListView);
    }
	
	@Override
    public void refresh(ListView listview) {
        mDataLoadTimeStamp = System.currentTimeMillis();
        // Asks for 20 items from offset 0 and replaces the whole list with the result.
        RestDataLoader.loadFavAnimations(0, 20, getApplicationContext(), new RestDataLoader.LoadFavAnimationDataListener() {

            @Override
            public void onLoadSuccess(List<FavoriteAnimationV3> affectedAnimationDatas, boolean hasMore, long cbId) {
                if(cbId == mDataLoadTimeStamp) {
                    mDataLoadTimeStamp = -1;
                    mDataListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.v_loading).setVisibility(View.GONE);
                    
                    mDataListView.stopRefresh();
                    mAnimationData.clear();
                    mAnimationData.addAll(affectedAnimationDatas);
                    mAdapter.notifyDataSetChanged();
                    
                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                    // Load-more stays enabled only while the server reports more entries.
                    mDataListView.setPullLoadEnable(hasMore);
                    
                }
            }

            @Override
            public void onLoadFailed(String errorMsg, long cbId) {
                if(cbId == mDataLoadTimeStamp) {
                    mDataLoadTimeStamp = -1;
                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mAdapter.notifyDataSetChanged();
                    mDataListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.v_loading).setVisibility(View.GONE);
                    Toast.makeText(TabFavoriteActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    mDataListView.stopRefresh();
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                }
            }
            
        }, mDataLoadTimeStamp);
    }

    @Override
    public void more(ListView listview) {
        mDataLoadTimeStamp = System.currentTimeMillis();
        // The offset is the number of entries already held; e.g. with 20 loaded, the request asks
        // for 20 more starting at 20.
        RestDataLoader.loadFavAnimations(mAnimationData.size(), 20, getApplicationContext(), new RestDataLoader.LoadFavAnimationDataListener() {

            @Override
            public void onLoadSuccess(List<FavoriteAnimationV3> affectedAnimationDatas, boolean hasMore, long cbId) {
                if(cbId == mDataLoadTimeStamp) {
                    mDataLoadTimeStamp = -1;
                    mDataListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.v_loading).setVisibility(View.GONE);
                    
                    mDataListView.stopRefresh();
                    // Entries equal to incoming ones are removed first, so an overlapping page
                    // does not produce duplicates; the new items are appended at the end.
                    mAnimationData.removeAll(affectedAnimationDatas);
                    mAnimationData.addAll(affectedAnimationDatas);
                    mAdapter.notifyDataSetChanged();
                    
                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                    mDataListView.setPullLoadEnable(hasMore);
                    
                }
            }

            @Override
            public void onLoadFailed(String errorMsg, long cbId) {
                if(cbId == mDataLoadTimeStamp) {
                    mDataLoadTimeStamp = -1;
                    // Failure handling matches refresh: the data stays, the empty view shows if
                    // nothing is loaded, and the error appears as a toast.
                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mAdapter.notifyDataSetChanged();
                    mDataListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.v_loading).setVisibility(View.GONE);
                    Toast.makeText(TabFavoriteActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    mDataListView.stopRefresh();
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                }
            }
            
        }, mDataLoadTimeStamp);
    }

	@Override
	public boolean onExitApp() {
		
		return true;
	}


}
