/*
 * Forwards each received broadcast, through reflection, to three receiver classes named by string,
 * so whichever of them is present in the app gets the same context and intent. A missing class or
 * method is silently skipped and the next one still runs.
 */
package com.eltanix.bf_core.installtracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstallReceiver extends BroadcastReceiver 
{
	/**
	 * Loads the named class, creates it through its no-argument constructor and calls that class's
	 * own onReceive(Context, Intent). getDeclaredMethod finds only a method declared on that class
	 * itself, not an inherited one.
	 */
	private void invokeTrackingMethod(String className, Context context, Intent intent)
	{
		Class<?> installTrackingClass;
	    Object installTrackingObj;
	    Method installTrackingMethod;
	    Class<?>[] installTrackingParams = {Context.class, Intent.class};
	    try {
			installTrackingClass = Class.forName(className);
		    installTrackingObj = installTrackingClass.newInstance();
		    installTrackingMethod = installTrackingClass.getDeclaredMethod("onReceive", installTrackingParams);
		    installTrackingMethod.invoke(installTrackingObj, context, intent);
		} catch (ClassNotFoundException e) {
			// Do nothing
		} catch (InstantiationException e) {
			// Do nothing
		} catch (NoSuchMethodException e) {
			// Do nothing
		} catch (IllegalAccessException e) {
			// Do nothing
		} catch (InvocationTargetException e) {
			// Do nothing
		}
		
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    // Each call is independent, so they run in this order, and a failure in one does not stop
	    // the later ones.
	    invokeTrackingMethod("com.google.ads.conversiontracking.InstallReceiver", context, intent);
	    invokeTrackingMethod("com.kochava.android.tracker.ReferralCapture", context, intent);
	    invokeTrackingMethod("com.swrve.sdk.SwrveInstallReferrerReceiver", context, intent);
	}
}
