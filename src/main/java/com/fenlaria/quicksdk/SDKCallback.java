/*
 * Three result notifications, of which only login carries a payload string.
 */
package com.fenlaria.quicksdk;

/**
 * SDKManager reports login, logout and pay results through this; SDKBridge hands them to Lua.
 */
public interface SDKCallback
{
	public void onLoginCallback(String data);

	public void onLogoutCallback();

	public void onPayCallback();
}
