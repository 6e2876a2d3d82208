/*
 * Each sdkInitialize re-reads the app id from manifest meta-data and runs the callback at once;
 * getApplicationId gives null before that, where the SDK throws for an uninitialized SDK.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the social SDK's entry point: reads the app id from the manifest's meta-data and
 * keeps the app events limit in the app's preferences.
 */
public final class FacebookSdk
{
	public interface InitializeCallback
	{
		void onInitialized();
	}
	
	private static final String APPLICATION_ID = "com.facebook.sdk.ApplicationId";
	private static final String PREFERENCES = "com.facebook.sdk";
	private static final String LIMIT_EVENT_USAGE = "limitEventUsage";
	
	private static String s_applicationId = null;
	
	public static synchronized void sdkInitialize(Context context, InitializeCallback callback)
	{
		try
		{
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			s_applicationId = (metaData == null || metaData.get(APPLICATION_ID) == null) ? null : String.valueOf(metaData.get(APPLICATION_ID));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new FacebookException(e.getMessage());
		}
		if (callback != null)
		{
			callback.onInitialized();
		}
	}
	
	public static synchronized String getApplicationId()
	{
		return s_applicationId;
	}
	
	public static void setLimitEventAndDataUsage(Context context, boolean limitEventUsage)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(LIMIT_EVENT_USAGE, limitEventUsage).apply();
	}
	
	public static boolean getLimitEventAndDataUsage(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(LIMIT_EVENT_USAGE, false);
	}
}
