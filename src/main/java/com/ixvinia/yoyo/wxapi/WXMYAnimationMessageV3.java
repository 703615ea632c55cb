/*
 * The newest share-message format. It holds an MYAnimationV3 that getMYAnimation returns as an
 * MYAnimation, and WXEntryActivity tries it first, so callers need no version check.
 */
package com.ixvinia.yoyo.wxapi;

import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;

public class WXMYAnimationMessageV3 extends JSONMessageUtil.BasicJSONMessage implements IAnimationMessage{	
	final MYAnimationV3 mAnimationData;
	final boolean mIsBuiltIn;
	final int mMinVerCodeNeed;
	
	public WXMYAnimationMessageV3(final MYAnimationV3 animationData, final boolean isBuiltIn, final int minVerCodeNeed) {
		this.mAnimationData = animationData;
		mIsBuiltIn = isBuiltIn;
		mMinVerCodeNeed = minVerCodeNeed;
	}
	
	@Override
	public MYAnimation getMYAnimation(){
		return mAnimationData;
	}
}
