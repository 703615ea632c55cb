/*
 * Sends GET and POST calls to the app server's API through one shared asynchronous client and one
 * shared blocking client. Each relative path is joined to the server base URL from MiYouApp plus
 * "api_a/". The get methods set the user agent and a charset header on the shared client before
 * each request. Those settings stay on the client, so posts carry them only after a get has run on
 * the same client.
 */
package com.ixvinia.yoyo.api.net;

import com.ixvinia.yoyo.MiYouApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class YoYoRestClient {
	
	/**
	 * The sync client blocks the calling thread until the response handler has run.
	 */
	private static SyncHttpClient restSyncClient = new SyncHttpClient();
	private static AsyncHttpClient restClient = new AsyncHttpClient();

	public static void getApiAsync(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		restClient.setUserAgent("MiYou Agent");
		restClient.addHeader("http.protocol.content-charset", "UTF-8");
		restClient.get(getApiFullUrl(url), params, responseHandler);
	}

	public static void getApi(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		restSyncClient.setUserAgent("MiYou Agent");
		restSyncClient.addHeader("http.protocol.content-charset", "UTF-8");
		restSyncClient.get(getApiFullUrl(url), params, responseHandler);
	}
	
	public static void postApiAsync(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		restClient.post(getApiFullUrl(url), params, responseHandler);
	}
	
	public static void postApi(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		restSyncClient.post(getApiFullUrl(url), params, responseHandler);
	}

	private static String getApiFullUrl(String relativeUrl) {
		// No separator is added: a base ending in "/" and the path "list" give base +
		// "api_a/list".
		return MiYouApp.Instance().getBaseServerUrl() + "api_a/" + relativeUrl;
	}

}
