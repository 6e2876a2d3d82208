package com.eltanix.host;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.OfferServer;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSEngineApplication;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_iap.google.IAP;
import com.eltanix.bf_notification_google.PushNotificationRegistrationIntentService;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.eltanix.bf_kochava.Kochava;
import com.kochava.base.Tracker;
import com.localytics.android.Localytics;
import com.swrve.sdk.SwrveSDKBase;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device around the app: the main thread's loop as the device runs it, and the
 * end of the app's process. Robolectric keeps static fields from one test to the next, so every
 * test ends with killProcess() (HostShadowProvider), and the next starts as a new process does.
 */
public final class Host
{
	private static final long TIMEOUT_MILLIS = 10000;
	
	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void loopUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			loopFor(10);
		}
	}
	
	/**
	 * Runs the main looper for a while, as time passes on a device.
	 */
	public static void loopFor(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * Ends the process: its GL and splash threads stop and the static state goes; files and
	 * preferences stay until Robolectric clears them after the test.
	 */
	public static void killProcess()
	{
		// A real process end stops every thread and drops all static state, but here only the GL
		// threads and the splash timer are stopped. Only the static fields set below are reset, so
		// any other static state carries into the next test.
		ShadowHostGLSurfaceView.stopAll();
		Object activity = ApplicationContext.getMainActivityInstance();
		java.util.Timer splashTimer = activity == null ? null : ReflectionHelpers.<java.util.Timer>getField(activity, "m_splashTimer");
		if (splashTimer != null) splashTimer.cancel();
		ReflectionHelpers.setStaticField(ApplicationContext.class, "m_initialized", false);
		ReflectionHelpers.setStaticField(ApplicationContext.class, "m_configuration", ApplicationContext.Configuration.Release);
		ReflectionHelpers.setStaticField(ApplicationContext.class, "m_configurationParameters", null);
		ReflectionHelpers.setStaticField(ApplicationContext.class, "m_lifecycleProvider", new LifecycleProvider());
		ReflectionHelpers.setStaticField(ApplicationContext.class, "m_renderBufferSize", null);
		ReflectionHelpers.setStaticField(ApplicationContext.class, "m_store", new HashMap<String, Object>());
		ReflectionHelpers.setStaticField(BFSEngineApplication.class, "m_engine", null);
		ReflectionHelpers.setStaticField(com.facebook.AccessToken.class, "s_current", null);
		ReflectionHelpers.setStaticField(com.facebook.appevents.AppEventsLogger.class, "s_queue", new java.util.ArrayList<android.os.Bundle>());
		com.facebook.Server.reset();
		Games.Players = new Players();
		Games.Leaderboards = new Leaderboards();
		Games.Achievements = new Achievements();
		ReflectionHelpers.setStaticField(Localytics.class, "m_sdk", new Localytics());
		Localytics.received.clear();
		ReflectionHelpers.setStaticField(SwrveSDKBase.class, "instance", null);
		SwrveSDKBase.received.clear();
		SwrveSDKBase.resources.clear();
		ReflectionHelpers.setStaticField(Kochava.class, "integrated", false);
		ReflectionHelpers.setStaticField(Tracker.class, "m_deviceId", null);
		Tracker.received.clear();
		ReflectionHelpers.setStaticField(AdServer.class, "s_inventory", new HashMap<String, Object>());
		ReflectionHelpers.setStaticField(AdActivity.class, "s_next", null);
		ReflectionHelpers.setStaticField(OfferServer.class, "s_offers", new HashMap<String, Object>());
		ReflectionHelpers.setStaticField(DraraTixHelper.class, "s_instance", null);
		Object draraTix = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Host.class.getClassLoader(), "com.draratix.android.DraraTixAdMobController"), "getInstance");
		for (String field : new String[] { "mediationRewardedVideoAdListener", "rewardedAdapter", "presentation", "activityWeakReference", "mediationInterstitialListener" })
		{
			ReflectionHelpers.setField(draraTix, field, null);
		}
		ReflectionHelpers.setField(draraTix, "isRewarded", false);
		ReflectionHelpers.setField(draraTix, "isLoading", false);
		ReflectionHelpers.setStaticField(IAP.class, "m_instance", null);
		ReflectionHelpers.setStaticField(com.google.android.gms.ads.identifier.AdvertisingIdClient.class, "s_id", null);
		ReflectionHelpers.setStaticField(com.google.android.gms.ads.identifier.AdvertisingIdClient.class, "s_limitAdTracking", false);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		PushNotificationRegistrationIntentService.setGCMNotificationSenderID(null);
		EngineLog.clear();
	}
}
