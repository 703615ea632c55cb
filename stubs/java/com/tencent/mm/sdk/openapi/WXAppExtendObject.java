package com.tencent.mm.sdk.openapi;

/**
 * Stand-in: app data sent through WeChat; extInfo is the app's own text.
 */
public class WXAppExtendObject {

	public String extInfo;
	public byte[] fileData;
}
