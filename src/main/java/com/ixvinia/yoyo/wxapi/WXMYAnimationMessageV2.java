/*
 * The second share-message format. It has the same shape as the oldest one but holds an
 * MYAnimationV2, which is returned as an MYAnimation, and WXEntryActivity tries it after V3 fails.
 */
package com.ixvinia.yoyo.wxapi;

import com.ixvinia.yoyo.api.json.JSONMessageUtil;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV2;

public class WXMYAnimationMessageV2 extends JSONMessageUtil.BasicJSONMessage implements IAnimationMessage{	
	final MYAnimationV2 mAnimationData;
	final boolean mIsBuiltIn;
	final int mMinVerCodeNeed;
	
	public WXMYAnimationMessageV2(final MYAnimationV2 animationData, final boolean isBuiltIn, final int minVerCodeNeed) {
		this.mAnimationData = animationData;
		mIsBuiltIn = isBuiltIn;
		mMinVerCodeNeed = minVerCodeNeed;
	}
	
	@Override
	public MYAnimation getMYAnimation(){
		return mAnimationData;
	}
}
