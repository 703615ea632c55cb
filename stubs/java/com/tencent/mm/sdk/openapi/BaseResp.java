package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in: a response with its transaction and error code, carried in a bundle.
 */
public abstract class BaseResp {

	/**
	 * Fewer codes than the SDK, which also has ERR_USER_CANCEL (-2).
	 */
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("wx_command_type", getType());
		b.putInt("wx_err_code", errCode);
		b.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle b) {
		errCode = b.getInt("wx_err_code");
		transaction = b.getString("wx_transaction");
	}
}
