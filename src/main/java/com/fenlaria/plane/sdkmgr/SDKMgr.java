/*
 * Single shared subclass of SDKBase that keeps the activity passed to onCreate so static code can
 * reach it through getContext; login, pay and their success hooks are empty.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SDKMgr extends SDKBase 
{
	private static SDKMgr sSDKManager = null;
	private Activity mContext = null;
	
	public static SDKMgr getInstance()
	{
		if(sSDKManager == null)
		{
			sSDKManager = new SDKMgr();
		}
		
		return sSDKManager;
	}
	
	/**
	 * Returns null if no instance exists yet, if onCreate has not run, or after release.
	 */
	public static Activity getContext()
	{
		return sSDKManager == null ? null : sSDKManager.mContext;
	}
	
	public void init(Context context)
	{
		Log.i("TestLog", "SDKMgr Init");
	}
	
	public void release()
	{
		mContext = null;
	}
	
	@Override
	public void onCreate(Activity act)
    {
		mContext = act;
		init(act);
    }
	
	public void doLogin()
	{
		
	}
	
	public void doPay(String account, 
			String roleId, 
			String roleName, 
			String serverId, 
			String serverName, 
			int gold, 
			float money, 
			int type, 	
			String param1, 
			String param2)
	{
		
	}

	protected void onLoginSuccess(String id, String token)
	{
		
	}
	
	protected void onPaySuccess()
	{
		
	}
}
