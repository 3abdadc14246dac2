package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the engine's bridge into the game's Lua scripts, which are not part of this
 * project: it logs, under the tag "Lua", each global function called and the value handed to it.
 */
public class Cocos2dxLuaJavaBridge
{
	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value)
	{
		Log.i("Lua", luaFunctionName + " " + value);
	}
}
