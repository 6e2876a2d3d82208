package com.eltanix.host;

import android.os.Looper;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSEngineApplication;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_iap.google.IAP;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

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
	 * Ends the process: its GL threads stop and the static state of the engine goes; files and
	 * preferences stay until Robolectric clears them after the test.
	 */
	public static void killProcess()
	{
		ShadowHostGLSurfaceView.stopAll();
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
		ReflectionHelpers.setStaticField(IAP.class, "m_instance", null);
		EngineLog.clear();
	}
}
