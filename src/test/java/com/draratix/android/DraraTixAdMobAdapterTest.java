/*
 * Drives the adapter through its rewarded-video and interstitial entry points as mediation would,
 * with listeners that a dynamic proxy turns into one ordered list of event strings. Each test
 * stocks an offer on the test OfferServer, loops the main looper through Host until a set number
 * of events has arrived, and then plays the adapter activity and the offer activity it starts by
 * hand with Robolectric controllers. The expected lists fix both which callbacks fire and their
 * order.
 */
package com.draratix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.OfferActivity;
import com.draratix.android.sdk.OfferServer;
import com.draratix.android.sdk.api.data.Offer;
import com.eltanix.app.GameActivity;
import com.eltanix.host.Host;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The adapter called as AdMob mediation calls it; the listeners record what mediation is told.
 */
@RunWith(RobolectricTestRunner.class)
public class DraraTixAdMobAdapterTest
{
	/**
	 * Shared by every proxy a test makes, so callbacks from different listeners land in one
	 * ordered list.
	 */
	private final List<String> m_events = new ArrayList<String>();
	private final DraraTixAdMobAdapter m_adapter = new DraraTixAdMobAdapter();
	/**
	 * The server parameters as mediation hands them; "dist" is the same name each test stocks with
	 * an offer.
	 */
	private final Bundle m_server = new Bundle();
	private ActivityController<GameActivity> m_game;
	
	@Before
	public void setUp()
	{
		// setup() runs create, start, resume and visible, so the game activity is in the
		// foreground to start the adapter activity later.
		m_game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		m_server.putString("parameter", "dist");
	}
	
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	private <T> T recorder(Class<T> type)
	{
		// Every method of the interface records its name and its arguments: a RewardItem becomes
		// its amount and type, as in "onRewarded 5 gems", and an adapter argument is left out so
		// that events never print object identities.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
		{
			String event = method.getName();
			for (Object arg : args == null ? new Object[0] : args)
			{
				if (arg instanceof RewardItem) event += " " + ((RewardItem) arg).getAmount() + " " + ((RewardItem) arg).getType();
				else if (!(arg instanceof MediationRewardedVideoAdAdapter)) event += " " + arg;
			}
			m_events.add(event);
			// Null fits the listener methods, which return void.
			return null;
		}));
	}
	
	private void watch(long millis)
	{
		watch(millis, false);
	}
	
	/**
	 * Plays the offer that the adapter activity started, for a while or until it ends, and hands
	 * its result back as the device does; rotated recreates the adapter activity while it plays.
	 */
	private void watch(long millis, boolean rotated)
	{
		// The game activity started the adapter activity, so its intent comes from the game
		// activity's shadow.
		ActivityController<HyprMarketplaceAdapterActivity> adapterActivity = Robolectric.buildActivity(HyprMarketplaceAdapterActivity.class, shadowOf(m_game.get()).getNextStartedActivity()).setup();
		// The adapter activity starts the offer for a result; the same request intent is used
		// later to deliver that result back.
		ShadowActivity.IntentForResult started = shadowOf(adapterActivity.get()).getNextStartedActivityForResult();
		ActivityController<OfferActivity> offer = Robolectric.buildActivity(OfferActivity.class, started.intent).setup();
		if (rotated) adapterActivity.recreate();
		// Advances the main looper's clock: the rewarded tests give 1000 ms and expect the reward,
		// while the interstitial test gives 100 ms and expects none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// An offer that has not finished by itself is ended early with back, as a user leaving
		// would.
		if (!offer.get().isFinishing()) offer.get().onBackPressed();
		offer.pause().stop().destroy();
		// After recreate(), adapterActivity.get() is the new instance, so the result goes to the
		// activity that is live now.
		shadowOf(adapterActivity.get()).receiveResult(started.intent, shadowOf(offer.get()).getResultCode(), shadowOf(offer.get()).getResultIntent());
		// The adapter activity is torn down only if it finished itself after getting the result.
		if (adapterActivity.get().isFinishing()) adapterActivity.pause().stop().destroy();
	}
	
	/** Loads and shows a rewarded video, then plays it, with the adapter activity rotated or not. */
	private void playRewardedVideo(boolean rotated) throws Exception
	{
		// The waits below count events: two after the load (initialization and load) and four
		// after the show (open and video start).
		OfferServer.stock("dist", new Offer("gems", 5, 1000));
		m_adapter.initialize(m_game.get(), null, null, recorder(MediationRewardedVideoAdListener.class), m_server, null);
		m_adapter.loadAd(null, m_server, null);
		// loadAd returns before its callbacks, so the test loops the looper until they arrive.
		Host.loopUntil(() -> m_events.size() == 2);
		m_adapter.showVideo();
		Host.loopUntil(() -> m_events.size() == 4);
		watch(1000, rotated);
		// Rotation must not change the sequence: the reward still comes before the close.
		assertEquals("[onInitializationSucceeded, onAdLoaded, onAdOpened, onVideoStarted, onRewarded 5 gems, onAdClosed]", m_events.toString());
	}
	
	@Test
	public void rewardedVideoPlaysToTheRewardAndTheClose() throws Exception
	{
		playRewardedVideo(false);
	}
	
	@Test
	public void rewardedVideoRotatedWhilePlayingClosesAfterTheReward() throws Exception
	{
		playRewardedVideo(true);
	}
	
	@Test
	public void interstitialLeftEarlyClosesWithoutReward() throws Exception
	{
		OfferServer.stock("dist", new Offer("gems", 5, 1000));
		// The interstitial listener gets no initialization callback, so a single event marks the
		// load.
		m_adapter.requestInterstitialAd(m_game.get(), recorder(CustomEventInterstitialListener.class), "dist", null, null);
		Host.loopUntil(() -> m_events.size() == 1);
		m_adapter.showInterstitial();
		Host.loopUntil(() -> m_events.size() == 2);
		// Leaving after 100 ms gives an open followed directly by a close, with no reward.
		watch(100);
		assertEquals("[onAdLoaded, onAdOpened, onAdClosed]", m_events.toString());
	}
	
	/**
	 * Initializes with an activity that then ends and is collected, as a finished one is.
	 */
	private WeakReference<Activity> initializeWithAnActivityThatGoes(MediationRewardedVideoAdListener listener)
	{
		ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
		m_adapter.initialize(other.get(), null, null, listener, m_server, null);
		// Only a WeakReference survives the destroy, so nothing in the test keeps the activity
		// alive.
		other.pause().stop().destroy();
		return new WeakReference<Activity>(other.get());
	}
	
	@Test
	public void loadWithAUserIdAfterTheActivityIsGone() throws Exception
	{
		OfferServer.stock("dist", new Offer("gems", 5, 1000));
		WeakReference<Activity> gone = initializeWithAnActivityThatGoes(recorder(MediationRewardedVideoAdListener.class));
		// The loop ends only once nothing strongly holds the activity, the adapter included, so
		// the load below runs after that activity is gone.
		Host.loopUntil(() ->
		{
			System.gc();
			return gone.get() == null;
		});
		// The extras carry a user id, and the last assertion checks that it reached the helper
		// singleton.
		m_adapter.loadAd(null, m_server, new DraraTixAdMobAdapter.MediationExtrasBundleBuilder().setUserId("player-7").build());
		Host.loopUntil(() -> m_events.size() == 2);
		assertEquals("[onInitializationSucceeded, onAdLoaded]", m_events.toString());
		assertEquals("player-7", DraraTixHelper.getInstance().getUserId());
	}
	
	@Test
	public void initializeNeedsAnActivityAndLoadNeedsAnOffer() throws Exception
	{
		MediationRewardedVideoAdListener listener = recorder(MediationRewardedVideoAdListener.class);
		// The application context is not an Activity: initialization fails with code 1, and the
		// load after it adds no event during the 20 ms wait.
		m_adapter.initialize(RuntimeEnvironment.getApplication(), null, null, listener, m_server, null);
		m_adapter.loadAd(null, m_server, null);
		Host.loopFor(20);
		// With the game activity, initialization succeeds, but no offer is stocked in this test,
		// so the load fails with code 3.
		m_adapter.initialize(m_game.get(), null, null, listener, m_server, null);
		m_adapter.loadAd(null, m_server, null);
		Host.loopUntil(() -> m_events.size() == 3);
		assertEquals("[onInitializationFailed 1, onInitializationSucceeded, onAdFailedToLoad 3]", m_events.toString());
	}
}
