/*
 * Holds an animation saved as a favorite, together with the time it was added. The copy
 * constructors clear the new flag and stamp the add time with the current milliseconds; the
 * no-argument constructor clears the flag but leaves the add time at zero until setAddDate is
 * called.
 */
package com.ixvinia.yoyo.api.beans;

import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.server.beans.MYAnimationV3;

public class FavoriteAnimation extends MYAnimationV3 {
	private static final long serialVersionUID = 3850079618156845779L;

	public long getAddDate() {
		return mAddDate;
	}

	public void setAddDate(long addDate) {
		this.mAddDate = addDate;
	}

	private long mAddDate;
	
	public FavoriteAnimation() {
		super();
		setNewFlag(false);
	}

	public FavoriteAnimation(MYAnimationV3 ani){
		super(ani);
		setNewFlag(false);
		mAddDate = System.currentTimeMillis();
	}

	public FavoriteAnimation(MYAnimation ani){
		super(ani);
		setNewFlag(false);
		mAddDate = System.currentTimeMillis();
	}
	
}
