/*
 * Wraps a shared Gson for reply messages whose base type carries a status code and text, where
 * code 0 means success. parse turns a JSON string into any BasicJSONMessage subtype and reports
 * any failure as a JsonSyntaxException with an empty message and no cause.
 */
package com.ixvinia.yoyo.api.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JSONMessageUtil {
	
	final private static Gson gson = new Gson();
	
	final private static int ERROR_CODE_SUCCESS = 0;
	
	public static class BasicJSONMessage {
		/**
		 * Gson runs these initializers through the no-argument constructor, so a reply lacking
		 * code and msg reads as success with "ok".
		 */
		int code = ERROR_CODE_SUCCESS;
		String msg = "ok";

		public final boolean isSuccess() {
			return code == ERROR_CODE_SUCCESS;
		}
		
		public final String getMsg() {
			return msg;
		}

		public final int getCode() {
			return code;
		}		
		
		public String getJSONString() {
			return gson.toJson(this);
		}
	}

	public static BasicJSONMessage parse(String json, Class< ? extends BasicJSONMessage> classOrInterface)
			throws JsonSyntaxException {
		try {
			return gson.fromJson(json, classOrInterface);
		} catch (Exception e) {
			throw new JsonSyntaxException("");
		}
	}

}
