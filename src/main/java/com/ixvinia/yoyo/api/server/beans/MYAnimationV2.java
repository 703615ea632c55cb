/*
 * Animation with titles kept per area key. Reads try the current area, then CHINESE, then the
 * inherited plain title. setTitle writes both the inherited field and the CHINESE entry.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MYAnimationV2 extends MYAnimation{

	private static final long serialVersionUID = -7113498001759745265L;
	private Map<String, String> titles = new HashMap<String, String>();
	
	public MYAnimationV2() {
	}
	
	/**
	 * Chosen for a plain MYAnimation argument: seeds all four area keys with the source's title,
	 * so every area reads the same title until addTitle changes one.
	 */
	public MYAnimationV2(MYAnimation ani) {
		super(ani);
		titles.clear();
		titles.put(LocaleConstants.CHINESE, ani.getTitle());
		titles.put(LocaleConstants.CHINESE_EN, ani.getTitle());
		titles.put(LocaleConstants.CHINESE_HK, ani.getTitle());
		titles.put(LocaleConstants.CHINESE_TW, ani.getTitle());
	}
	
	/**
	 * Chosen for a V2 or V3 argument: copies the source's per-area map instead of flattening it to
	 * one title.
	 */
	public MYAnimationV2(MYAnimationV2 ani) {
		super(ani);
		titles.clear();
		titles.putAll(ani.titles);
	}
	
	public String getTitle(String area) {
		if(titles.get(area) == null)
			return titles.get(LocaleConstants.CHINESE);
		return  titles.get(area);
	}
	
	public void addTitle(String area,String title){
		titles.put(area, title);
	}
	
	@Override
	public void setTitle(String title) {
		super.setTitle( title);
		titles.put(LocaleConstants.CHINESE, title);
	}
	
	@Override
	public String getTitle() {
		String title = getTitle(LocaleConstants.getAreaID());
		if(StringUtil.isNullOrEmpty(title)){
			title = super.getTitle();
		}
		return title;
	}

}
