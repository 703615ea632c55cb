/*
 * Reply holding built-in content: the inherited data list carries the animations, a separate list
 * carries categories, and three strings carry server, image and resource URLs. Categories are
 * appended rather than replaced, and getBuiltInCategoryData returns the live list.
 */
package com.ixvinia.yoyo.api.server.beans;

import java.util.ArrayList;
import java.util.List;

public class AppBuiltInMetaMessage extends DataListMessage<MYAnimation>{
	private List<MYAnimationCategory> builtInCategoryData = new ArrayList<MYAnimationCategory>();
	private String serverUrl;
	private String imageUrl;
	private String resourceUrl;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Returns the inherited list itself, so changes made through either getter show in both.
	 */
	public List<MYAnimation> getBuiltinAnimationData() {
		return getData();
	}

	public List<MYAnimationCategory> getBuiltInCategoryData() {
		return builtInCategoryData;
	}

	public void addBuiltInCategoryData(
			List<MYAnimationCategory> builtInCategoryData) {
		this.builtInCategoryData.addAll(builtInCategoryData);
	}
}
