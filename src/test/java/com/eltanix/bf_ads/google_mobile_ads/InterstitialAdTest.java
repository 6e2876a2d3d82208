/*
 * Uses InterstitialAd as native code would: it is built by reflection with the native pointer 7,
 * driven through createInterstitial and showInterstitial, and observed through the
 * nativeInterstitialSignal calls that EngineLog records. Each signal becomes a string of pointer,
 * signal number and optional error, and every test compares the whole list in order.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import android.content.Intent;
import android.os.Bundle;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest
{
	private ActivityController<GameActivity> m_game;
	private InterstitialAd m_ad;
	
	@Before
	public void setUp()
	{
		m_game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Bundle targeting = new Bundle();
		targeting.putString("level", "3");
		targeting.putString("childDirected", "true");
		// An empty targeting request is not filled against this entry, as the second test shows.
		AdServer.fill("inter", targeting, null, 0, 0);
		// Native code creates the interstitial through its private constructor.
		m_ad = ReflectionHelpers.callConstructor(InterstitialAd.class, ClassParameter.from(long.class, 7L));
	}
	
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	/**
	 * @return each signal as "pointer signal error-code: message".
	 */
	private static List<String> signals()
	{
		// args[0] is the pointer, args[1] the signal number and args[2] the PlatformError, or
		// null.
		List<String> signals = new ArrayList<String>();
		for (EngineLog.Call call : EngineLog.calls("nativeInterstitialSignal"))
		{
			PlatformError error = (PlatformError) call.args[2];
			// A success gives "7 1"; a failure gives, for example, "7 5 3: Platform Error: ...".
			signals.add(call.args[0] + " " + call.args[1] + (error == null ? "" : " " + error.getCode() + ": " + error.getMessage()));
		}
		return signals;
	}
	
	@Test
	public void loadsWithTargetingThenOpensAndCloses() throws Exception
	{
		// The expected list puts signal 1 after the load, 2 after the show and 3 once AdActivity
		// is destroyed.
		m_ad.createInterstitial(new String[] { "level", "mode" }, new String[] { "3", "hard" }, "inter", true);
		Host.loopUntil(() -> signals().size() == 1);
		m_ad.showInterstitial();
		// The show takes effect through the looper, so 20 ms lets it start AdActivity before that
		// intent is read.
		Host.loopFor(20);
		ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, shadowOf(m_game.get()).getNextStartedActivity()).setup();
		shown.pause().stop().destroy();
		assertEquals(Arrays.asList("7 1", "7 2", "7 3"), signals());
	}
	
	@Test
	public void requestWithoutTheTargetingIsNotFilledAndCannotShow() throws Exception
	{
		// Empty arrays give no targeting entries, so the load fails as signal 5 with code 3; the
		// show then fails with code 2 because nothing loaded.
		m_ad.createInterstitial(new String[0], new String[0], "inter", true);
		Host.loopUntil(() -> signals().size() == 1);
		m_ad.showInterstitial();
		Host.loopUntil(() -> signals().size() == 2);
		assertEquals(Arrays.asList("7 5 3: Platform Error: Failed to cache add with code 3", "7 5 2: Internal Error: Interstitial not loaded. Cannot show interstitial."), signals());
	}
	
	/**
	 * The load posted before the destroy, the show and a new interstitial without an activity.
	 */
	@Test
	public void destroyedActivityGivesErrors() throws Exception
	{
		m_ad.createInterstitial(new String[] { "level" }, new String[] { "3" }, "inter", true);
		// The destroy comes before the looper runs anything, so the posted load finds the activity
		// gone. The expected list opens with the load's error and the show's error, then two
		// code-1 "not valid" signals.
		m_game.pause().stop().destroy();
		m_ad.showInterstitial();
		m_ad.createInterstitial(new String[] { "level" }, new String[] { "3" }, "inter", true);
		Host.loopFor(50);
		String notValid = "7 5 1: Interstitial not valid: Interstitial not valid, activity may have been destroyed.";
		assertEquals(Arrays.asList("7 5 2: Internal Error: Activity destroyed while waiting on an interstitial to cache.", "7 5 2: Internal Error: Main activity is not valid.", notValid, notValid), signals());
	}
}
