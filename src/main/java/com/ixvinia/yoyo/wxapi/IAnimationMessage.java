/*
 * Gives every versioned share-message format one accessor for its animation.
 */
package com.ixvinia.yoyo.wxapi;

import com.ixvinia.yoyo.api.server.beans.MYAnimation;

public interface IAnimationMessage {
	public MYAnimation getMYAnimation();
}
