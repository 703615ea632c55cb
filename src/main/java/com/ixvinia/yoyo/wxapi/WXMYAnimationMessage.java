/*
 * The oldest share-message format. It wraps an MYAnimation with a built-in flag and a minimum
 * version code, and WXEntryActivity tries it last when parsing.
 */
package com.ixvinia.yoyo.wxapi;

import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;

public class WXMYAnimationMessage  extends JSONMessageUtil.BasicJSONMessage implements IAnimationMessage{
	final MYAnimation mAnimationData;
	final boolean mIsBuiltIn;
	final int mMinVerCodeNeed;
	
	public WXMYAnimationMessage(final MYAnimation animationData, final boolean isBuiltIn, final int minVerCodeNeed) {
		this.mAnimationData = animationData;
		mIsBuiltIn = isBuiltIn;
		mMinVerCodeNeed = minVerCodeNeed;
	}

	@Override
	public MYAnimation getMYAnimation() {
		return mAnimationData;
	}
}
