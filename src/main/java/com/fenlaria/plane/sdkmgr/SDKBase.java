/*
 * Base of default lifecycle and account hooks: every method is empty except onResume, which only
 * writes a log line, so a subclass overrides just the hooks it needs.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SDKBase
{	

	public void onAppCreate(Context context)
	{
		
	}
	
	public void onAppTerminate()
	{
		
	}
	
	public void onCreate(Activity act)
    {
		
    }

    public void onStart()
    {
    	
    }
    
    public void onResume()
    {
    	Log.i("TestLog", "SDKMgr onResume");
    }
    
    public void onPause()
    {
    	
    }
    
    public void onStop()
    {
    	
    }
    
    public void onRestart()
    {
    	
    }

    public void onDestroy()
    {
    	
    }
    
    public void openSDKCenter()
    {
    	
    }
    
    public void doLogout()
    {
    	
    }
    
    public void doExit()
    {
    	
    }
    
    public void onSummitGameData(int type, String jData)
    {
    	
    }
}
