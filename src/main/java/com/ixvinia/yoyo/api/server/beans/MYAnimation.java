/*
 * Serializable record of one animation's metadata, identified by id alone: equals and hashCode use
 * only id. A copy constructor clones every instance field, and the V2 and V3 localized subclasses
 * build on it. Three getters do not simply return their field: the favorite count, cover URL and
 * price are computed or adjusted on read.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.MiYouApp;

import java.io.Serializable;
import java.util.Random;

public class MYAnimation implements Serializable {
	
	private static final long serialVersionUID = -4081577077217577582L;
	
	static final int Screen_Portrait = 0x00;
	static final int Screen_Horizontal = 0x01;
	static final int Screen_All = 0x02;
	
	private int mScreenOrientationType = Screen_All;
	
	private boolean mIsFullScreenMode;
	
	private String mTitle;
	
	private long mCreateDate;
	
	private String mScreenShotCoverUrl;
	
	private int mFavoriteCount;
	
	private String mDesc;
	
	private long id;
	
	private int categoryId;
	
	private int mPrice = 0;
	
	private boolean newFlag = true;
	
	/**
	 * Shared by every instance and seeded from the clock, so the counts it fills in differ between
	 * runs.
	 */
	private static Random random = new Random(System.currentTimeMillis());
	
	public MYAnimation() {}
	
	public MYAnimation(MYAnimation ani) {
		id = ani.id;
		categoryId = ani.categoryId;
		mTitle = ani.mTitle;
		mCreateDate = ani.mCreateDate;
		mFavoriteCount = ani.mFavoriteCount;
		mScreenShotCoverUrl = ani.mScreenShotCoverUrl;
		mDesc = ani.mDesc;
		mIsFullScreenMode = ani.mIsFullScreenMode;
		mScreenOrientationType = ani.mScreenOrientationType;
		mPrice = ani.mPrice;
		newFlag = ani.newFlag;
	}
	
	public int getScreenOrientationType() {
		return mScreenOrientationType;
	}

	public void setScreenOrientationType(int screenOrientationType) {
		this.mScreenOrientationType = screenOrientationType;
	}

	public boolean isNeedFullScreenMode() {
		return mIsFullScreenMode;
	}

	public void setNeedFullScreenMode(boolean isNeedFullScreeMode) {
		this.mIsFullScreenMode = isNeedFullScreeMode;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public long getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(long createDate) {
		this.mCreateDate = createDate;
	}
	
	/**
	 * A stored count below 1000 is replaced on first read by a random value from 50000 to 6049999
	 * and written back, so later reads return the same number; counts of 1000 or more come back
	 * unchanged.
	 */
	public int getFavoriteCount() {
		if(mFavoriteCount<1000)
			mFavoriteCount = 50000+random.nextInt(6000000);
		return mFavoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.mFavoriteCount = favoriteCount;
	}

	public String getScreenShotCoverUrl() {
		// The stored cover URL is ignored and the address is built from the id, so id 42 reads as
		// the base image URL + "cover/42.png".
		return MiYouApp.Instance().getBaseImageUrl() + "cover/" + id + ".png";
	}

	public void setScreenShotCoverUrl(String screenShotCoverUrl) {
		this.mScreenShotCoverUrl = screenShotCoverUrl;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		this.mDesc = desc;
	}

	public long getId() {
		return id;
	}

	public void setId(long animationId) {
		this.id = animationId;
	}
	
	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	

	@Override
	public boolean equals(Object o) {
		return this == o ? true : o instanceof MYAnimation && ((MYAnimation) o).id == id ;		
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves, which agrees with
		// equals on id.
		return (int) (id ^ (id >>> 32));
	}

	public int getPrice() {
		// Prices from 1 to 19 are reported as 20; zero, negatives and 20 or more are returned as
		// stored.
		if( mPrice > 0 && mPrice < 20)
			return 20;
		return mPrice;
	}

	public void setPrice(int mPrice) {
		this.mPrice = mPrice;
	}

	public boolean isNewFlag() {
		return newFlag;
	}

	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}

}
