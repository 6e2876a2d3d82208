/*
 * Robolectric tests that drive GoogleVideoAds through preload, readiness checks, shows and
 * canceled loads. Each test is judged by the ordered list of native callbacks recorded in
 * EngineLog. setUp launches the game activity, stocks the fake ad server and enables a service
 * built with 9, which is why every expected callback starts with 9; the second argument is the
 * request id the test passed. A show is played by opening the AdActivity it started and letting
 * the main looper run, and tearDown kills the host process between tests.
 */
package com.eltanix.bf_google_video_ads;

import android.content.Intent;
import android.os.Looper;

import com.eltanix.app.GameActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleVideoAdsTest
{
	private ActivityController<GameActivity> m_game;
	private GoogleVideoAds m_ads;
	
	@Before
	public void setUp()
	{
		m_game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The fake server gets a fill for the "video" unit that rewards 10 coins, seen as 10.0,
		// coins in the show callback; the "none" unit has no fill, which gives the No fill load
		// error below.
		AdServer.fill("video", null, "coins", 10, 1000);
		m_ads = new GoogleVideoAds(9);
		m_ads.enable();
	}
	
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	/**
	 * @return the calls of the service's natives, as text.
	 */
	private static List<String> callbacks()
	{
		List<String> callbacks = new ArrayList<String>();
		for (EngineLog.Call call : EngineLog.calls())
		{
			// Only natives whose names end in Callback are kept, so other engine calls don't
			// change the counts that loopUntil waits on.
			if (call.name.endsWith("Callback")) callbacks.add(call.toString());
		}
		return callbacks;
	}
	
	/**
	 * Opens the ad that show started, lets it play for a while, then closes it.
	 */
	private void watch(long millis)
	{
		// getNextStartedActivity yields the intent that show fired, so this must run after show
		// has had time to start it; building and setting up AdActivity from that intent is what
		// plays the ad.
		ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, shadowOf(m_game.get()).getNextStartedActivity()).setup();
		// The looper time is how long the ad is watched: in these tests 1000 ms earns the reward
		// while 500 ms ends as User Canceled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Tearing the ad activity down acts as the close that makes the service send its show
		// callback.
		shown.pause().stop().destroy();
	}
	
	@Test
	public void preloadsShowsAndRewards() throws Exception
	{
		m_ads.preload(1, "video");
		// Waiting for the preload callback first means the ad is loaded, so isReady reports true.
		Host.loopUntil(() -> callbacks().size() == 1);
		m_ads.isReady(2, "video");
		m_ads.show(3, "video");
		// This gives show time to start the AdActivity that watch then opens.
		Host.loopFor(20);
		watch(1000);
		// Expected order: preload, readiness, two state signals 0 then 1 for the video unit while
		// it plays, then a show callback with no error and the 10.0 coin reward.
		assertEquals("[nativePreloadCallback(9, 1, null), nativeIsReadyCallback(9, 2, null, true), nativeSignalAdStateCallback(9, 0, video),"
				+ " nativeSignalAdStateCallback(9, 1, video), nativeShowCallback(9, 3, null, 10.0, coins)]", callbacks().toString());
	}
	
	@Test
	public void otherUnitIsRefusedAndClosingEarlyCancels() throws Exception
	{
		m_ads.preload(1, "video");
		Host.loopUntil(() -> callbacks().size() == 1);
		// A unit other than the preloaded one is refused at once with code 3, and no state signals
		// are sent for it.
		m_ads.show(2, "other");
		Host.loopFor(20);
		m_ads.show(3, "video");
		Host.loopFor(20);
		watch(500);
		assertEquals("[nativePreloadCallback(9, 1, null), nativeShowCallback(9, 2, GoogleVideoAds(code:3) - Ad Id Mismatch, 0.0, null),"
				+ " nativeSignalAdStateCallback(9, 0, video), nativeSignalAdStateCallback(9, 1, video),"
				+ " nativeShowCallback(9, 3, GoogleVideoAds(code:1) - User Canceled, 0.0, null)]", callbacks().toString());
	}
	
	/**
	 * A canceled load that ends later is swallowed, and the preload asked for meanwhile runs after it.
	 */
	@Test
	public void cancelPreload() throws Exception
	{
		// With nothing loading, cancelPreload returns a usage error instead of null.
		assertEquals(GoogleVideoAdsResponse.USAGE_ERROR, m_ads.cancelPreload().getCode());
		m_ads.preload(1, "video");
		// Canceling the load in progress returns null; that load still reports later, as Preload
		// Canceled.
		assertNull(m_ads.cancelPreload());
		m_ads.preload(2, "video");
		Host.loopUntil(() -> callbacks().size() == 2);
		assertEquals("[nativePreloadCallback(9, 1, GoogleVideoAds(code:4) - Preload Canceled), nativePreloadCallback(9, 2, null)]", callbacks().toString());
	}
	
	@Test
	public void noFillInFlightAndNotAvailable() throws Exception
	{
		// The second preload, made while the first is still loading, fails at once with Request In
		// Flight, which is why callback 2 comes before callback 1 in the expected list.
		m_ads.preload(1, "none");
		m_ads.preload(2, "none");
		Host.loopUntil(() -> callbacks().size() == 2);
		// After the failed load, show reports Ad Not Available and isReady reports false.
		m_ads.show(3, "none");
		m_ads.isReady(4, "none");
		Host.loopUntil(() -> callbacks().size() == 4);
		assertEquals("[nativePreloadCallback(9, 2, GoogleVideoAds(code:0) - Request In Flight),"
				+ " nativePreloadCallback(9, 1, GoogleVideoAds(code:7) - Platform Error: GoogleVideoAds Service Failed to load with error code: 3 with reason: No fill),"
				+ " nativeShowCallback(9, 3, GoogleVideoAds(code:2) - Ad Not Available: GoogleVideoAds Service RewardedVideoAd is not ready., 0.0, null),"
				+ " nativeIsReadyCallback(9, 4, null, false)]", callbacks().toString());
	}
}
