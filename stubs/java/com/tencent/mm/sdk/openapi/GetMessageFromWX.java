package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in: WeChat asks the app for a message (type 3); the app answers with a Resp under the
 * request's transaction.
 */
public class GetMessageFromWX {

	public static class Req extends BaseReq {

		public Req(Bundle b) {
			fromBundle(b);
		}

		@Override
		public int getType() {
			return 3;
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 3;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			message.toBundle(b);
		}
	}
}
