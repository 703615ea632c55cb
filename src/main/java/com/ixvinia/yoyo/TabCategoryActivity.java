/*
 * Shows animation categories in a pull-to-refresh list, two categories per row. Each
 * RestDataLoader request is tagged with the current time held in mDataLoadTimeStamp; a callback
 * only touches the UI while its cbId still equals that value, and then resets the field to -1 so
 * repeated answers are ignored. The first load, the retry button and pull-to-refresh replace the
 * whole list, while load-more merges another page into it. A "wx_bundle" extra makes the back
 * button visible, adds the activity to the app's started-activity list and is passed down to every
 * category cell.
 */
package com.ixvinia.yoyo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvinia.yoyo.api.content.RestDataLoader;
import com.ixvinia.yoyo.api.server.beans.MYAnimationCategory;
import com.ixvinia.yoyo.api.widget.XListView;
import com.ixvinia.yoyo.util.DateFormatUtil;
import com.ixvinia.yoyo.view.AnimationCategoryLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab showing the animation categories, two per row.
 */
public class TabCategoryActivity extends ActivitySupportExit implements XListView.IXListViewListener {
    private XListView mDataListView;
    private Button btnBack;
    
    /**
     * Shared with the adapter by reference: every load edits this list in place and then calls
     * notifyDataSetChanged, so putting a new list in this field would leave the adapter showing
     * the old one.
     */
    private List<MYAnimationCategory> mCategoryData = new ArrayList<MYAnimationCategory>();
    private AnimationCategoryGridAdapter mCategoryAdpater = null;
    /**
     * Page index sent by refresh and load-more; refresh resets it to 0, and each successful load
     * that reports more pages adds one.
     */
    private int pageId = 0;
    private Bundle wxBundle = null;
    
    /**
     * Request token: the start time of the pending load, or -1 when none is pending. Starting a
     * new load overwrites it, so a response to an older request fails the cbId check and is
     * dropped.
     */
    private long mDataLoadTimeStamp = -1;
    
    /** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frame_tab_category_act);
		
		wxBundle = this.getIntent().getBundleExtra("wx_bundle");
		// Whether this extra is present decides both the back button's visibility and whether this
		// activity joins the started-activity list.
		boolean bFromWx = wxBundle != null ? true : false;
		
		if(bFromWx) {
		    // Kept in the started-activity list until onDestroy removes it; List.remove on an
		    // activity that was never added just returns false.
		    MiYouApp.Instance().getStartedActivitys().add(this);
		}
		
		btnBack = (Button)this.findViewById(R.id.btn_back);
		btnBack.setVisibility(bFromWx ? View.VISIBLE : View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
		
		initView();
    }
	
	@Override
	protected void onDestroy() {
	    MiYouApp.Instance().getStartedActivitys().remove(this);
	    super.onDestroy();
	}
	
	private void initView() {
	    mDataListView = (XListView) findViewById(R.id.grid_view);
        mDataListView.setHeaderDividersEnabled(false);
        mDataListView.setXListViewListener(this);
        // Load-more stays off until a load reports that further pages exist.
        mDataListView.setPullLoadEnable(false);
        
        mCategoryAdpater = new AnimationCategoryGridAdapter(mCategoryData, wxBundle, this);
        mDataListView.setAdapter(mCategoryAdpater);
        
        mDataListView.stopRefresh();
        mDataListView.setPullRefreshEnable(true);
        
        // The loading overlay stays up until the first load succeeds or fails; retry shows it
        // again before reloading.
        findViewById(R.id.v_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.v_loading).setVisibility(View.VISIBLE);
                loadData();
            }
            
        });
        
        loadData();
	}
	
	private void loadData() {
	    // The token is stored before the call so the same value goes out as the request's cbId.
	    mDataLoadTimeStamp = System.currentTimeMillis();
	    // The initial load and retry always ask for page 0, whatever pageId holds.
	    RestDataLoader.loadAnimationCategorys(new RestDataLoader.LoadAnimationCategoryListener() {

            @Override
            public void onLoadSuccess(boolean hasMorePage, List<MYAnimationCategory> dataList, long cbId) {
                // Stale responses are ignored, and resetting to -1 makes a second callback with
                // the same id do nothing.
                if(mDataLoadTimeStamp == cbId) {
                    mDataLoadTimeStamp = -1;
                    findViewById(R.id.v_loading).setVisibility(View.GONE);
                    mDataListView.stopRefresh();
                    mDataListView.stopLoadMore();
                    // Full replacement: the first page overwrites whatever the list held.
                    mCategoryData.clear();
                    mCategoryData.addAll(dataList);
                    mCategoryAdpater.notifyDataSetChanged();

                    // The empty view is attached only once an answer arrives, so the empty message
                    // does not appear while the first load is still running.
                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                    mDataListView.setPullLoadEnable(hasMorePage);
                    // Example: starting from 0, a success with hasMorePage true leaves pageId at
                    // 1, the page the next load-more requests.
                    if(hasMorePage) {
                        pageId++;
                    }
                }
            }

            @Override
            public void onLoadFailed(String errorMsg, long cbId) {
                if(mDataLoadTimeStamp == cbId) {
                    mDataLoadTimeStamp = -1;
                    // On failure the current data stays, the empty view appears if the list is
                    // empty, and the error text is shown as a toast.
                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mCategoryAdpater.notifyDataSetChanged();
                    findViewById(R.id.v_loading).setVisibility(View.GONE);
                    Toast.makeText(TabCategoryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    mDataListView.stopRefresh();
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                }
            }
	        
	    }, false, 0, mDataLoadTimeStamp);
	}
	
	@Override
    public void refresh(ListView listview) {
        mDataListView.stopRefresh();
        // Paging restarts from the first page, so the page argument passed below is 0.
        pageId = 0;
        
        mDataLoadTimeStamp = System.currentTimeMillis();
        RestDataLoader.loadAnimationCategorys(new RestDataLoader.LoadAnimationCategoryListener() {

            @Override
            public void onLoadSuccess(boolean hasMorePage, List<MYAnimationCategory> dataList, long cbId) {
                if(mDataLoadTimeStamp == cbId) {
                    mDataLoadTimeStamp = -1;
                    mDataListView.stopRefresh();
                    mDataListView.stopLoadMore();
                    mCategoryData.clear();
                    mCategoryData.addAll(dataList);
                    mCategoryAdpater.notifyDataSetChanged();

                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                    mDataListView.setPullLoadEnable(hasMorePage);
                    if(hasMorePage) {
                        pageId++;
                    }
                }
            }

            @Override
            public void onLoadFailed(String errorMsg, long cbId) {
                if(mDataLoadTimeStamp == cbId) {
                    mDataLoadTimeStamp = -1;
                    // A failed refresh keeps the current list and only closes the refresh header.
                    mDataListView.stopRefresh();
                }
            }
            
        }, false, pageId, mDataLoadTimeStamp);
    }

    @Override
    public void more(ListView listview) {
        // Requests page pageId, the value left by the last successful load that reported more
        // pages.
        RestDataLoader.loadAnimationCategorys(new RestDataLoader.LoadAnimationCategoryListener() {

            @Override
            public void onLoadSuccess(boolean hasMorePage, List<MYAnimationCategory> dataList, long cbId) {
                if(mDataLoadTimeStamp == cbId) {
                    mDataLoadTimeStamp = -1;
                    mDataListView.stopRefresh();
                    mDataListView.stopLoadMore();
                    // Entries equal to incoming ones are removed first, so a page that overlaps
                    // the current list does not show a category twice; the incoming copies end up
                    // at the end.
                    mCategoryData.removeAll(dataList);
                    mCategoryData.addAll(dataList);
                    mCategoryAdpater.notifyDataSetChanged();

                    mDataListView.setEmptyView(findViewById(R.id.list_empty2));
                    mDataListView.setRefreshTime(DateFormatUtil.getNowDateString());
                    mDataListView.setPullLoadEnable(hasMorePage);
                    if(hasMorePage) {
                        pageId++;
                    }
                }
            }

            @Override
            public void onLoadFailed(String errorMsg, long cbId) {
                if(mDataLoadTimeStamp == cbId) {
                    mDataLoadTimeStamp = -1;
                    // A failed load-more only closes the footer; data and pageId are unchanged, so
                    // the next attempt asks for the same page again.
                    mDataListView.stopLoadMore();
                }
            }
            
        }, false, pageId, mDataLoadTimeStamp);
    }
	
	/**
	 * Row adapter over the activity's shared category list: row i shows items 2i and 2i+1.
	 */
	public static class AnimationCategoryGridAdapter extends BaseAdapter {

	    private List<MYAnimationCategory> mAnimationCategorys;
	    private Bundle wxBundle = null;
	    private Context mContext;
	    public AnimationCategoryGridAdapter(List<MYAnimationCategory> categoryDatas, Bundle wxBundle, Context ctx) {
	        this.mAnimationCategorys = categoryDatas;
	        this.wxBundle = wxBundle;
	        this.mContext = ctx;
	    }
	    
        @Override
        public int getCount() {
            // Row count is the ceiling of half the list size; e.g. 5 categories give 2 + 1 = 3
            // rows, 4 give 2, and an empty list gives 0.
            return (mAnimationCategorys.size() / 2) + mAnimationCategorys.size() % 2;
        }

        @Override
        public MYAnimationCategory[] getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // A holder is built once per inflated row view and reused whenever the list
                // recycles that view.
                convertView = LayoutInflater.from(MiYouApp.Instance()).inflate(R.layout.animation_category_row_layout, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            
            final ViewHolder vh = (ViewHolder)convertView.getTag();
            // position << 1 equals position * 2; e.g. row 2 maps to items 4 and 5, and with 5
            // items index 5 is out of range, so data2 is null and the second cell is hidden.
            final int pos = position << 1;
            final int pos1 = pos + 1;
            MYAnimationCategory data1 = pos >= mAnimationCategorys.size() ? null : mAnimationCategorys.get(pos);
            MYAnimationCategory data2 = pos1 >= mAnimationCategorys.size() ? null : mAnimationCategorys.get(pos1);
            vh.setData(data1, data2);
            return convertView;
        }
        
        
        /**
         * Holds a row's two category cells and binds a pair of categories to them.
         */
        private class ViewHolder {
            private AnimationCategoryLinearLayout item1;
            private AnimationCategoryLinearLayout item2;
            
            ViewHolder(View v) {
                item1 = (AnimationCategoryLinearLayout)v.findViewById(R.id.item_1);
                item1.setActivity(mContext);
                item2 = (AnimationCategoryLinearLayout)v.findViewById(R.id.item_2);
                item2.setActivity(mContext);
            }
            
            private void setData(MYAnimationCategory data1, MYAnimationCategory data2) {
                // Recycled rows may still show a previous pair, so visibility is set on every
                // bind, hiding any cell without a category.
                if(data1 == null) {
                    item1.setVisibility(View.GONE);
                } else {
                    item1.setVisibility(View.VISIBLE);
                    item1.setData(data1);
                }
                
                if(data2 == null) {
                    item2.setVisibility(View.GONE);
                } else {
                    item2.setVisibility(View.VISIBLE);
                    item2.setData(data2);
                }
                
                // Both branches hand the same value, the adapter's bundle or null, to both cells
                // on each bind.
                if(wxBundle != null) {
                    item1.setWxBundle(wxBundle);
                    item2.setWxBundle(wxBundle);
                } else {
                    item1.setWxBundle(null);
                    item2.setWxBundle(null);
                }
            }
        }

        
    }

	@Override
	public boolean onExitApp() {
		
		return true;
	}

    
}
