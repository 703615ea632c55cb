package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Umeng feedback service: opening it hands over to the service's conversation
 * screen (action com.umeng.fb.ACTION_CONVERSATION); no replies ever come.
 */
public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		try {
			context.startActivity(new Intent("com.umeng.fb.ACTION_CONVERSATION"));
		} catch (Exception e) {
		}
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
