package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in: the app sends a message to a WeChat chat (type 2); Resp is WeChat's answer.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt("wx_scene", scene);
			message.toBundle(b);
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return 2;
		}
	}
}
