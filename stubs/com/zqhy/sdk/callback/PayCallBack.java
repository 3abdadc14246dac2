package com.zqhy.sdk.callback;

/** Stand-in for the login/pay SDK's callback of the same name: the methods that SDKManager overrides. */
public interface PayCallBack {
	void onPaySuccess(String message);
	void onPayFailure(String message);
	void onPayCancel();
}
