package com.tencent.mm.sdk.openapi;

/**
 * Stand-in: gets the requests and responses that WeChat sends to the app.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
