/*
 * App ID constants read by the messaging SDK integrations.
 */
package com.ixvinia.yoyo.util;

public class Constants {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	// 易信相关的参数
	public static final String YX_APP_ID = "YOUR_YX_APP_ID";
	
}
