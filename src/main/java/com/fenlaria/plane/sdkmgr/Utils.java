/*
 * Static helpers that read manifest meta-data, device identifiers and the package version, and
 * post work to the UI or Cocos2d-x GL thread. Each reader falls back to a fixed default (0, false,
 * 0.0f or the text "0") when the key or package is not found.
 */
package com.fenlaria.plane.sdkmgr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utils {

	public static int getAPKVersion(Context act)
	{
		int ret = 0;
		try 
		{
			PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			ret = pi.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean getBoolean(Context mContext, String key)
	{
		boolean ret = false;
		try 
		{
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// getBoolean with a default returns false both for a missing key and for a key that
			// holds another type.
			ret = appInfo.metaData.getBoolean(key, false);
			
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static int getInt(Context mContext, String key)
	{
		int ret = 0;
		try 
		{
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			ret = appInfo.metaData.getInt(key, 0);
			
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static float getFloat(Context mContext, String key)
	{
		float ret = 0.0f;
		try 
		{
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			ret = appInfo.metaData.getFloat(key, 0.0f);
			
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static String getString(Context mContext, String key)
	{
		String ret = "0";
		// Three keys are answered without meta-data and compared case-insensitively: "MAC" and
		// "imei" query the device, and "isdelay" is always "1".
		if(key.compareToIgnoreCase("mac") == 0)
		{
			ret = getMAC(mContext);
		}
		else if(key.compareToIgnoreCase("imei") == 0)
		{
			ret = getIMEI(mContext);
		}
		else if(key.compareToIgnoreCase("isdelay") == 0)
		{
			ret = "1";
		}
		else
		{
			try 
			{
				ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				// Bundle.getString returns null for values that are not strings, such as a
				// manifest number stored as Integer.
				ret = appInfo.metaData.getString(key);
				// The stored object is converted only when the key exists: Integer 123 becomes
				// "123" and Boolean true becomes "true"; other types leave ret empty.
				if(TextUtils.isEmpty(ret) && appInfo.metaData.containsKey(key))
				{
					Object obj = appInfo.metaData.get(key);
					if(obj != null)
					{
						if(obj instanceof Integer)
						{
							int nVal = (Integer)obj;
							ret = nVal + "";
						}
						else if(obj instanceof Boolean)
						{
							boolean bVal = (Boolean)obj;
							if(bVal) {
								ret = "true"; 
							} else { 
								ret = "false";
							}
						}
					}
				}
				
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
			
			// A key that is missing or holds another type ends here as "0", the same text the
			// other branches use.
			if(TextUtils.isEmpty(ret))
			{
				ret = "0";
			}
		}
		
		return ret;
	}
	
	public static String getMAC(Context mContext)
	{
		String ret = "0";
		if(mContext != null)
		{
			WifiManager tm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			if(tm != null)
			{
				WifiInfo info = tm.getConnectionInfo();
				if(info != null)
				{
					ret = info.getMacAddress();
				}
			}
		}
		
		// getMacAddress can return null, so a null and an empty result both become "0".
		if(ret == null || ret.equals(""))
		{
			ret = "0";
		}
		
		return ret;
	}
	
	public static String getIMEI(Context mContext)
	{
		String ret = "0";
		if(mContext != null)
		{
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null)
			{
				ret = tm.getDeviceId();
			}
		}
		
		if(ret == null || ret.equals(""))
		{
			ret = "0";
		}
		
		return ret;
	}
	
	public static void runOnUiThread(Activity act, Runnable run)
	{
		act.runOnUiThread(run);
	}
	
	public static void runOnGlThread(Activity act, Runnable run)
	{
		// For activities that are not a Cocos2dxActivity, the runnable is dropped without running.
		if(act instanceof Cocos2dxActivity)
        {
        	Cocos2dxActivity ac = (Cocos2dxActivity)act;
        	ac.runOnGLThread(run);
        }
	}
	
	public static int getResourceId(Context mContext, String name, String defType)
	{
		// getIdentifier returns 0 when no resource of that name and type exists.
		return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
	}
}
