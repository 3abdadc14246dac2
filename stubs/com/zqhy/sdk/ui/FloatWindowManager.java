package com.zqhy.sdk.ui;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the login/pay SDK's float window: no window is drawn; it keeps whether the window
 * is shown, hidden or destroyed, and logs each change under the tag "FloatWindowManager".
 */
public class FloatWindowManager {
	private static FloatWindowManager sInstance;
	private String mState = "none";

	public static FloatWindowManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FloatWindowManager();
		}
		return sInstance;
	}

	public void showFloat() {
		setState("shown");
	}

	public void hideFloat() {
		setState("hidden");
	}

	public void destroyFloat() {
		setState("destroyed");
	}

	private void setState(String state) {
		Log.i("FloatWindowManager", "float window " + state + " (was " + mState + ")");
		mState = state;
	}
}
