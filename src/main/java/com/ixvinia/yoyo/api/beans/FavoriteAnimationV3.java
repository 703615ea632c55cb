/*
 * Holds an animation saved as a favorite, together with the time it was added. Both constructors
 * clear the new flag and stamp the add time with the current milliseconds, including the
 * no-argument one.
 */
package com.ixvinia.yoyo.api.beans;

import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;

public class FavoriteAnimationV3 extends MYAnimationV3 {
	private static final long serialVersionUID = 3850079618156845779L;

	public long getAddDate() {
		return mAddDate;
	}

	public void setAddDate(long addDate) {
		this.mAddDate = addDate;
	}

	private long mAddDate;
	
	public FavoriteAnimationV3() {
		super();
		setNewFlag(false);
		mAddDate = System.currentTimeMillis();
	}

	public FavoriteAnimationV3(MYAnimation ani){
		super(ani);
		setNewFlag(false);
		mAddDate = System.currentTimeMillis();
	}
	
}
