/*
 * Links SDKManager to Lua. Static methods forward activity lifecycle calls straight to the
 * SDKManager singleton, while login, logout, pay and data-submit requests are wrapped in runnables
 * posted to the UI thread. An SDKBridge instance is handed to SDKManager.doLogin as its callback,
 * and its callback methods post runnables to the Cocos2d-x GL thread that call global Lua
 * functions by name.
 */
package com.fenlaria.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.plane.sdkmgr.SDKMgr;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SDKBridge implements SDKCallback{
	private static Activity mContext = (Activity)Airfight.getContext();
	
	private int mInitSuccess = 0;
	private int nFailCount = 0;
	private boolean mGoLogin = false;
	
	public static void onCreate(Activity act, Bundle savedInstanceState)
    {
		SDKManager.getInstance().onCreate(act, savedInstanceState);
    }

    public static void onStart(Activity act)
    {
    	SDKManager.getInstance().onStart(act);
    }
    
    public static void onResume(Activity act)
    {
    	SDKManager.getInstance().onResume(act);
    }
    
    public static void onPause(Activity act)
    {
    	SDKManager.getInstance().onPause(act);
    }
    
    public static void onStop(Activity act)
    {
    	SDKManager.getInstance().onStop(act);
    }
    
    public static void onRestart(Activity act)
    {
    	SDKManager.getInstance().onRestart(act);
    }

    public static void onDestroy(Activity act)
    {
    	SDKManager.getInstance().onDestroy(act);
    }
    
    public static void onNewIntent(Activity act,Intent intent)
    {
    	SDKManager.getInstance().onNewIntent(act, intent);
    }

    public static void onActivityResult(Activity act,int requestCode,int resultCode,Intent data)
    {
    	SDKManager.getInstance().onActivityResult(act, requestCode, resultCode, data);
    }
    
    
    /**
     * Like doLogout, this posts the SDK call to the UI thread.
     */
    public static void clearWhenLeft()
    {
    	Log.e("TestLog", "clearWhenLeft============================");
    	doLogout();
    }
    
    public static void doSubmitData(final int type, final String data)
    {
    	runOnUIThread(new Runnable(){
			public void run() 
			{
				// The data is forwarded as is; SDKManager keeps the JSON only for type 1.
				SDKManager.getInstance().doSubmitData(type, data);
			}
		});
    }
    
    public static void doLogin()
    {
    	runOnUIThread(new Runnable(){
			public void run() 
			{
				// Each login request builds a fresh SDKBridge; SDKManager keeps it as the callback
				// for later login, logout and pay results.
				SDKManager.getInstance().doLogin(new SDKBridge());
			}
		});
    }
    
    public void onLoginCallback(final String data)
    {
        runOnGLThread(new Runnable(){
            public void run() 
            {
            	Log.e("LoginCallBack", data);
        		// The JSON text built by SDKManager.onLoginCallback is passed unchanged to the Lua
        		// global onSDKLoginSuccessNew.
        		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKLoginSuccessNew", data);
            }
        });
    }
	
	public static void doLogout()
    {
		runOnUIThread(new Runnable(){
			public void run() 
			{
				SDKManager.getInstance().doLogout();
			}
		});
	}
	
	public void onLogoutCallback()
	{
		runOnGLThread(new Runnable(){
        	public void run() 
        	{
        		Log.e("airfight", "on logout success");
        		// The Lua function takes a string argument, so a fixed text is sent.
        		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKLogoutSuccess", "nodata");
        	}	
        });
	}
	
	public void onChangeAccountCallback(final String data)
	{
		
	}
	
	public void onExitGameCallback()
	{
		
	}
	
	public static void doPay(final String account, final String server, final int type, final float money, final String data)
	{
		runOnUIThread(new Runnable(){
			public void run() 
			{
				// This only asks SDKManager to create the order on the server; doRealPay is the
				// direct SDK payment path once an order id exists.
				SDKManager.getInstance().doPay(account, server, type, money, data);
			}
		});
	}
	
	public static void doRealPay(final String account,final  String server,final  int type,final float money,final  String data,final  String orderId)
	{
		runOnUIThread(new Runnable(){
			public void run() 
			{
				SDKManager.getInstance().doRealPay(account, server, type, money, data, orderId);
			}
		});
	}
	
	public void onPayCallback()
	{
		runOnGLThread(new Runnable(){
			public void run() 
			{
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKPayDone", "pay done");
			}
		});
	}
	
	private static void runOnUIThread(Runnable run)
	{
		// Uses the activity held by com.fenlaria.plane.sdkmgr.SDKMgr, so SDKMgr.onCreate must have
		// run first; otherwise getContext returns null here.
		SDKMgr.getContext().runOnUiThread(run);
	}
	
	private static void runOnGLThread(Runnable run)
	{
		// Uses SDKManager's activity instead, which SDKManager.onCreate sets; it must be a
		// Cocos2dxActivity for the cast to hold.
		Cocos2dxActivity ac = (Cocos2dxActivity)SDKManager.getContext();
 	    ac.runOnGLThread(run);
	}
}
