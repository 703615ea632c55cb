/*
 * Adds per-area descriptions to MYAnimationV2 in the same way: reads try the current area, then
 * CHINESE, then the inherited plain description.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MYAnimationV3 extends MYAnimationV2 {

	private static final long serialVersionUID = -7113498001759745265L;
	private Map<String, String> descs = new HashMap<String, String>();

	public MYAnimationV3() {
	}

	/**
	 * super(ani) resolves here to MYAnimationV2's MYAnimation constructor, so titles are seeded
	 * too, and every area key gets the source's description.
	 */
	public MYAnimationV3(MYAnimation ani) {
		super(ani);
		descs.clear();
		descs.put(LocaleConstants.CHINESE, ani.getDesc());
		descs.put(LocaleConstants.CHINESE_EN, ani.getDesc());
		descs.put(LocaleConstants.CHINESE_HK, ani.getDesc());
		descs.put(LocaleConstants.CHINESE_TW, ani.getDesc());
	}

	/**
	 * super(ani) resolves to MYAnimationV2's own-type constructor, so both the title and
	 * description maps are copied.
	 */
	public MYAnimationV3(MYAnimationV3 ani) {
		super(ani);
		descs.clear();
		descs.putAll(ani.descs);
	}

	public String getDesc(String area) {
		if(descs.get(area) == null)
			return descs.get(LocaleConstants.CHINESE);
		return descs.get(area);
	}

	public void addDesc(String area, String desc) {
		descs.put(area, desc);
	}

	/**
	 * Unlike MYAnimationV2.setTitle, this writes the current area's entry, not CHINESE, besides
	 * setting the inherited field.
	 */
	@Override
	public void setDesc(String desc) {
		super.setDesc(desc);
		descs.put(LocaleConstants.getAreaID(), desc);
	}

	@Override
	public String getDesc() {
		String desc = getDesc(LocaleConstants.getAreaID());
		if (StringUtil.isNullOrEmpty(desc)) {
			desc = super.getDesc();
		}
		return desc;
	}
	
}
