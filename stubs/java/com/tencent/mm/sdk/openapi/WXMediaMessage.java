package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in: a message with its title, description, thumbnail and app data.
 */
public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXAppExtendObject mediaObject;

	public void setThumbImage(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}

	void toBundle(Bundle b) {
		b.putString("wx_message_title", title);
		b.putString("wx_message_description", description);
		b.putByteArray("wx_message_thumb", thumbData);
		if (mediaObject != null) {
			b.putString("wx_message_ext_info", mediaObject.extInfo);
		}
	}

	static WXMediaMessage fromBundle(Bundle b) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = b.getString("wx_message_title");
		msg.description = b.getString("wx_message_description");
		msg.thumbData = b.getByteArray("wx_message_thumb");
		msg.mediaObject = new WXAppExtendObject();
		msg.mediaObject.extInfo = b.getString("wx_message_ext_info");
		return msg;
	}
}
