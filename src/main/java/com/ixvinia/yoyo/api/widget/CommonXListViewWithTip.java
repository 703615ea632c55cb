/*
 * Wraps an XListView and a pull-down refresh tip view, inflated together from one layout into this
 * LinearLayout, so callers reach the list through getXListView and toggle the tip with showTip and
 * hideTip.
 */
package com.ixvinia.yoyo.api.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvinia.yoyo.R;

public class CommonXListViewWithTip extends LinearLayout{
	
	/*通用CommonXListView*/
	private XListView mListView;
	
	/*下拉刷新提示*/
	private View vPullDownloadTip;
	
	public CommonXListViewWithTip(Context context) {
		super(context);
		this.initView();
	}

	public CommonXListViewWithTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView(){
		// Inflating with this as root attaches the layout's children here, so both findViewById
		// calls below must run after it.
		LayoutInflater.from(getContext()).inflate(R.layout.common_xlist_view, this);
		mListView = (XListView) findViewById(R.id.content_list_view);
		
		vPullDownloadTip = this.findViewById(R.id.txt_pull_download_refresh_tip);
	}
	
	/**
	 * 获取ListView
	 * @return
	 */
	public XListView getXListView(){
		return this.mListView;
	}

	
	/**
	 * 隐藏提示
	 */
	public void hideTip(){
		vPullDownloadTip.setVisibility(View.GONE);
	}
	
	
	/**
	 * 显示提示
	 */
	public void showTip(){
		vPullDownloadTip.setVisibility(View.VISIBLE);
	}
	
}
