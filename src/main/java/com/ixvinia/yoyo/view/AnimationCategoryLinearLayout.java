/*
 * Clickable tile for one animation category. initView inflates the item layout into this
 * LinearLayout, setData fills in the title, new flag and cover, and a click opens the category
 * screen with the category and, when set, the WeChat bundle. setActivity must be called before any
 * click, because onClick starts the activity through mCtx rather than getContext().
 */
package com.ixvinia.yoyo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvinia.yoyo.AnimationCategoryActivity;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.content.AsyncImageLoader;
import com.ixvinia.yoyo.api.server.beans.MYAnimationCategory;

public class AnimationCategoryLinearLayout extends LinearLayout implements
		View.OnClickListener {

	// 数据
	private MYAnimationCategory mData;

	/**
	 * Optional WeChat request bundle forwarded to the category screen; null means normal browsing.
	 */
	private Bundle wxBundle;
	/**
	 * context
	 */
	private Context mCtx;

	/**
	 * UI
	 */
	private TextView mTitle;
	private View vNewFlag;
	private ImageView mCover;

	public void setWxBundle(Bundle wxBundle) {
		this.wxBundle = wxBundle;
	}

	public AnimationCategoryLinearLayout(Context context) {
		super(context);
		initView();
	}

	public AnimationCategoryLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setActivity(Context ctx) {
		mCtx = ctx;
	}

	public void setData(MYAnimationCategory data) {

		mData = data;

		mTitle.setText(data.getTitle());

		vNewFlag.setVisibility(data.isNewFlag() ? View.VISIBLE : View.GONE);

		String imageUrl;
		imageUrl = data.getCoverUrl();
		// loadDrawable returns a bitmap at once when it has one; otherwise the callback applies it
		// later.
		Bitmap bmp = AsyncImageLoader.loadDrawable(getContext(), imageUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, Object cbObj) {
						// The loader hands mData back as cbObj, so a late image is dropped if this
						// tile has since been bound to a different category.
						if (imageDrawable != null && cbObj != null) {
							if (cbObj.equals(mData)) {
								mCover.setImageBitmap(imageDrawable);
							}
						}
					}
				}, mData, R.drawable.default_cover);
		if (bmp != null) {
			mCover.setImageBitmap(bmp);
		}
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.animation_category_item_layout, this);

		mTitle = (TextView) findViewById(R.id.txt_animation_name);
		mCover = (ImageView) findViewById(R.id.iv_screenshot);
		vNewFlag = findViewById(R.id.v_new_flag);
		setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), AnimationCategoryActivity.class);
		if (wxBundle != null) {
			intent.putExtra("wx_bundle", wxBundle);
		}
		intent.putExtra("category_data", mData);
		mCtx.startActivity(intent);
	}
}
