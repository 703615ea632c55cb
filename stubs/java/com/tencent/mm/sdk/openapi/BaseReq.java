package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in: a request with its transaction, carried in a bundle under the wx_* keys.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("wx_command_type", getType());
		b.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle b) {
		transaction = b.getString("wx_transaction");
	}
}
