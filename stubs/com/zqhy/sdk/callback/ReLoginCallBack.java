package com.zqhy.sdk.callback;

/** Stand-in for the login/pay SDK's callback of the same name: the methods that SDKManager overrides. */
public interface ReLoginCallBack {
	void onReLogin();
}
