/*
 * Callback contract through which HttpAsyncTask hands the POST reply back.
 */
package com.fenlaria.quicksdk;

/**
 * Called on the main thread when an HttpAsyncTask ends. result is false, and data null, when the
 * request failed.
 */
public interface HttpAsyncTaskListener
{
	public void onHttpFinish(boolean result, String data);
}
