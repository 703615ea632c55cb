/*
 * Serializable category record compared and hashed by its int id alone. Its cover URL getter
 * ignores the stored value and builds the address from the id.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.MiYouApp;

import java.io.Serializable;

public class MYAnimationCategory implements Serializable {

	private static final long serialVersionUID = 4064478051075907657L;
	private String title;
	private int id;
	private String coverUrl;
	private boolean newFlag;
	private long date;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCoverUrl() {
		// Example: id 7 reads as the base image URL + "category/7.png".
		return MiYouApp.Instance().getBaseImageUrl() + "category/" + id + ".png";
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	/**
	 * These override Object's methods even without the annotation; two categories with the same id
	 * are equal whatever their titles.
	 */
	public boolean equals(Object o) {
		return this == o ? true : o instanceof MYAnimationCategory && id == ((MYAnimationCategory) o).id;
	}

	public int hashCode() {
		return id;
	}

	public boolean isNewFlag() {
		return newFlag;
	}

	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
