package com.umeng.update;

/**
 * Stand-in for the Umeng update service's answer about a newer version: its name.
 */
public class UpdateResponse {

	public final String versionName;

	public UpdateResponse(String versionName) {
		this.versionName = versionName;
	}
}
