package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the engine's activity (the engine is not part of this project). It keeps the
 * running activity for getContext(), and runOnGLThread runs the runnable at once, as there is no
 * GL thread here.
 */
public class Cocos2dxActivity extends Activity
{
	private static Context sContext = null;

	public static Context getContext()
	{
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only stores the context, unlike Cocos2dx, which also builds its GL view here.
		sContext = this;
	}

	public void runOnGLThread(Runnable runnable)
	{
		runnable.run();
	}
}
