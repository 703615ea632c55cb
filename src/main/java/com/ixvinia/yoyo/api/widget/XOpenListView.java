/*
 * A list view whose rows come from an IOpenListViewListener. The inner Adapter counts rows from
 * listData and asks that listener for each row view, and item clicks go to the same listener.
 * Pages of data arrive through addBottomData or addTopData. When dataUniqueField is set, rows
 * whose field value was already recorded in uniqueKeys are skipped. finishRefresh and finishMore
 * end the XListView pull states, and the empty-view methods choose which placeholder is attached
 * to the parent.
 */
package com.ixvinia.yoyo.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 开放式ListView，列表项视图由监听器提供
 */
public class XOpenListView<T> extends XListView{

	/*数据列表属性*/
	protected List<T> listData = new ArrayList<T>();//内存中记录的数据
	/**
	 * Holds values read from dataUniqueField, compared through equals and hashCode.
	 */
	protected Set<Object> uniqueKeys = new HashSet<Object>();//记录所有数据的唯一键值，不重复添加
	/**
	 * Names a field declared directly on the row's class, since getDeclaredField does not search
	 * superclasses; null turns deduplication off.
	 */
	protected String dataUniqueField = null;
	
	
	public final static int TYPE_LISTVIEW = 0;
	public final static int TYPE_GRIDVIEW = 0;

	public Adapter curAdapter;
	private int pageOffset;// 数据页的其实位置
	private int pageCount;// 数据页的请求数目
	
	
	
	public XOpenListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				// Clicks reach the listener only when it implements IOpenListViewListener; other
				// listener types get nothing here.
				if (XOpenListView.this.mListViewListener!=null&&XOpenListView.this.mListViewListener instanceof IOpenListViewListener) {
	            	IOpenListViewListener listener = (IOpenListViewListener) XOpenListView.this.mListViewListener;
	            	listener.onItemClick(XOpenListView.this, adapterView, view, position, id);
	            }
			}
		});
		 
		 // The adapter reads listData on every call, so replacing the list reference shows after
		 // the next notifyDataSetChanged.
		 curAdapter =	new Adapter(context);
		 setAdapter(curAdapter);
	}
	
	public XOpenListView(Context context) {
	    this(context,null);
	}
	
	/**
	 *  控制Item是否可用，默认全部可用
	 * @param position
	 * @return
	 */
	protected boolean isItemEnabled(int position){
		return true;
	}
	
	public int getPageOffset() {
		return pageOffset;
	}

	public void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<T> getListData() {
		return this.listData;
	}

	public void setListData(List<T> listData) {
		this.listData = listData;
	}
	
	public Set<Object> getUniqueKeys() {
		return uniqueKeys;
	}

	public void setUniqueKeys(Set<Object> uniqueKeys) {
		this.uniqueKeys = uniqueKeys;
	}

	public String getDataUniqueField() {
		return dataUniqueField;
	}

	public void setDataUniqueField(String dataUniqueField) {
		this.dataUniqueField = dataUniqueField;
	}

	private   View mEmptyLoadingView = null;
	private   View mEmptyFailView = null;
	private   View mEmptyNoDataView = null;
	
	/**
	 * Needs a parent ViewGroup. The empty views, this one too, are removed first, so only one state
	 * view is attached.
	 */
	public void showLoadingEmptyView(){
		if (mEmptyLoadingView == null) {
		   mEmptyLoadingView = EmptyViewUtils.createLoadingView(this.getContext());
		}
		((ViewGroup)this.getParent()).removeView(mEmptyFailView);
		((ViewGroup)this.getParent()).removeView(mEmptyNoDataView);
		((ViewGroup)this.getParent()).removeView(mEmptyLoadingView);
		((ViewGroup)this.getParent()).addView(mEmptyLoadingView);
		this.setEmptyView(mEmptyLoadingView);
	}
	
	@Override
	public  void showNoDataView(){
		// When rows exist, the no-data view is skipped and pull-to-load is turned back on.
		if(listData.size()==0){
			super.showNoDataView();
		}else{
			setPullLoadEnable(true);
		}
	}
	
	public void showFailEmptyView() {
		if(mEmptyFailView==null){
		   mEmptyFailView = EmptyViewUtils.createFailView(this.getContext());
		}
		
		((ViewGroup)this.getParent()).removeView(mEmptyLoadingView);
		((ViewGroup)this.getParent()).removeView(mEmptyNoDataView);
		((ViewGroup)this.getParent()).removeView(mEmptyFailView);
		((ViewGroup)this.getParent()).addView(mEmptyFailView);
		this.setEmptyView(mEmptyFailView);
	}
	
	
	
	/**
	 * 以页的方式在底部追加数据
	 * @param bottomarray
	 */
	public void addBottomData(List<T> bottomarray,boolean isInit){
		
		// isInit starts a fresh list and key set, so keys from earlier pages no longer block rows.
		if(isInit)
		{
			listData = new ArrayList<T>();
			uniqueKeys = new HashSet<Object>();
		}
		addUniqueValue(listData, bottomarray);
		curAdapter.notifyDataSetChanged();
	}
	
    // 用顶部数据替换当前列表
	public void addTopData(List<T> toparray,boolean isInit) {
		
		if(isInit)
		{
			listData = new ArrayList<T>();
			uniqueKeys = new HashSet<Object>();
		}
		addUniqueValue(listData, toparray);
		listData = toparray;
		curAdapter.notifyDataSetChanged();
	}
	
	// 按唯一键去重后追加数据，防止数据重复问题
	private void addUniqueValue(List<T> toarray,List<T> addarray){
		
		// Any exception, such as a missing field, ends the loop early, and rows appended before it
		// stay in the list.
		if(dataUniqueField!=null){
			try {
				for (T row : addarray) {
					// Example: with keys 1 and 2 already recorded, adding rows keyed 2 and 3
					// appends only the row keyed 3; a null key is accepted once, as HashSet holds
					// a single null.
					Field field = row.getClass().getDeclaredField(dataUniqueField);
	                field.setAccessible(true);
					Object keyobj = field.get(row);
					if (!uniqueKeys.contains(keyobj)) {
						toarray.add(row);
						uniqueKeys.add(keyobj);
					}
				}

			} catch (Exception e) {
				Log.e("OpenListView", "\ufffd??\u987b\ufffd?\ufffd??\ufffd?? OpenListView.dataUniqueField \ufffd????");
				e.printStackTrace();
			}
		}else{
			// Without a unique field every row is appended, duplicates included.
			toarray.addAll(addarray);
		}
	}
	
	// 处理关闭刷新状态
	public void finishRefresh(String rt){
		// Ends both pull states and sets the refresh time text. It then shows the no-data view
		// only if the list is empty.
		stopRefresh();
		stopLoadMore();
		setRefreshTime(rt);
		showNoDataView();
	}
	
	
	public void  finishMore(boolean rt){
		stopRefresh();
		stopLoadMore();
		// rt decides whether pull-to-load stays on, after showNoDataView turns it on for a list
		// with rows.
		showNoDataView();
		setPullLoadEnable(rt);
	}
	
	/**
	 * 数据适配器，
	 */
	public class Adapter extends SimpleAdapter{
        public Adapter(Context context) {
            // The base SimpleAdapter gets no data; getCount and getView are overridden, so rows
            // come only from listData and the listener.
            super(context, null, 0, null, null);
        }
        public int getCount() {
            return listData.size();
        }

        public boolean isEnabled(int position) {
            return isItemEnabled(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if(mListViewListener!=null&&mListViewListener instanceof IOpenListViewListener) {
            	 IOpenListViewListener listener = (IOpenListViewListener)mListViewListener;
                 view =  listener.getView(XOpenListView.this, position,convertView);
            }else{
            	 // Without an IOpenListViewListener each row is a newly built fail view, and
            	 // convertView is not reused.
            	 view = EmptyViewUtils.createFailView(XOpenListView.this.getContext());
            }
            
            return view;
        }  
    }
	
	  /**
	   * getView returns the row view for a position and is given convertView for reuse;
	   * onItemClick receives this list along with the usual AdapterView arguments.
	   */
	  public interface IOpenListViewListener extends IXListViewListener {

	        public void onItemClick(ListView ListView,AdapterView<?> paramAdapterView,View paramView,int paramInt,long id);
	        public android.view.View getView(ListView ListView,int position,  View convertView);
	    }
}
