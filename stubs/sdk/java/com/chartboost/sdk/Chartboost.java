package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost SDK's lifecycle hooks: logs each hook with the activity it was given.
 */
public class Chartboost
{
	private static final String TAG = "Chartboost";
	
	public static void onStart(Activity activity) { log("onStart", activity); }
	public static void onResume(Activity activity) { log("onResume", activity); }
	public static void onPause(Activity activity) { log("onPause", activity); }
	public static void onStop(Activity activity) { log("onStop", activity); }
	public static void onDestroy(Activity activity) { log("onDestroy", activity); }
	
	/**
	 * @return whether back closed an ad; the stand-in never has one on screen.
	 */
	public static boolean onBackPressed()
	{
		Log.d(TAG, "onBackPressed");
		return false;
	}
	
	private static void log(String hook, Activity activity)
	{
		Log.d(TAG, hook + " " + (activity == null ? null : activity.getClass().getSimpleName()));
	}
}
