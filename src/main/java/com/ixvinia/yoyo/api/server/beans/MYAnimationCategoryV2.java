/*
 * Category with titles and descriptions kept per area key. Lookups try the current area from
 * LocaleConstants, then the CHINESE entry. Titles fall back further to the inherited plain title
 * when the result is null or empty.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MYAnimationCategoryV2 extends MYAnimationCategory {

	private static final long serialVersionUID = -2542204857368569638L;
	private Map<String, String> titles = new HashMap<String, String>();
	private Map<String, String> descs = new HashMap<String, String>();

	private String getTitle(String area) {
		// Only a missing or null entry falls back to CHINESE; an empty entry is returned as it is.
		if(titles.get(area) == null)
			return titles.get(LocaleConstants.CHINESE);
		return titles.get(area);
	}

	@Override
	public String getTitle() {
		String title = getTitle(LocaleConstants.getAreaID());
		if (StringUtil.isNullOrEmpty(title)) {
			title = super.getTitle();
		}
		return title;
	}

	public void addTitle(String area, String title) {
		titles.put(area, title);
	}

	@Override
	public void setTitle(String title) {
		// Writes both the inherited field and the CHINESE entry, so this title also serves areas
		// that have no entry of their own.
		super.setTitle( title);
		titles.put(LocaleConstants.CHINESE, title);
	}
	
	private String getDesc(String area) {
		if(descs.get(area) == null)
			return descs.get(LocaleConstants.CHINESE);
		return descs.get(area);
	}

	/**
	 * Unlike getTitle, there is no last fallback, so with no entry for the area or CHINESE this
	 * returns null.
	 */
	public String getDesc() {
		String title = getDesc(LocaleConstants.getAreaID());
		return title;
	}

	public void addDesc(String area, String title) {
		descs.put(area, title);
	}

	public void setDesc(String desc) {
		descs.put(LocaleConstants.CHINESE, desc);
	}
}
