/*
 * Reads its dot count, size, margin and two icons from XML attributes, builds that many dots at
 * construction and marks dot 0 as current. Changing the count later needs setCount followed by
 * initViews; setCurrentPosition then only swaps icons on the existing dots.
 */
package com.ixvinia.yoyo.api.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvinia.yoyo.R;

/**
 * A row of page dots; the dot of the current page shows selected_icon, the others normal_icon.
 */
public class CustomIndicator extends LinearLayout {

	private int mCount;
	private int mWidth;
	private int mHeight;
	private int mMargin;
	private int mNormalIcon;
	private int mSelectedIcon;

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
		mCount = a.getInt(R.styleable.CustomIndicator_count, 0);
		// Defaults are raw pixels: 10 by 10 dots with a 5 px margin on each side, so neighbouring
		// dots sit 10 px apart.
		mWidth = a.getDimensionPixelSize(R.styleable.CustomIndicator_width, 10);
		mHeight = a.getDimensionPixelSize(R.styleable.CustomIndicator_height, 10);
		mMargin = a.getDimensionPixelSize(R.styleable.CustomIndicator_margin, 5);
		mNormalIcon = a.getResourceId(R.styleable.CustomIndicator_normal_icon, 0);
		mSelectedIcon = a.getResourceId(R.styleable.CustomIndicator_selected_icon, 0);
		a.recycle();
		initViews();
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void initViews() {
		removeAllViews();
		for (int i = 0; i < mCount; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(mWidth, mHeight);
			lp.setMargins(mMargin, 0, mMargin, 0);
			addView(dot, lp);
		}
		setCurrentPosition(0);
	}

	/**
	 * Example: with three dots, position 1 gives normal, selected, normal; a position outside the
	 * range leaves every dot normal.
	 */
	public void setCurrentPosition(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position ? mSelectedIcon : mNormalIcon);
		}
	}
}
