package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in: WeChat asks the app to show a message the user received (type 4).
 */
public class ShowMessageFromWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}

		@Override
		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			message = WXMediaMessage.fromBundle(b);
		}
	}
}
