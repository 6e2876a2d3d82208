/*
 * Robolectric tests of BFSwrve: sessions, events, purchases, user data, resources and push tokens,
 * checked against SwrveSDKBase.received, which lists in order what reached the server. setUp
 * launches GameActivity with a notification bundle whose "_p" is "42", which the push test later
 * expects to see reported as "push_engaged 42". Most checks skip the first received entry, which
 * the session test shows to be the app line "app 7 api-key user ...".
 */
package com.eltanix.bf_swrve;

import android.content.Intent;
import android.os.Bundle;

import com.eltanix.app.GameActivity;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.SwrveSDKBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BFSwrveTest
{
	private final Bundle m_notification = new Bundle();
	
	@Before
	public void setUp()
	{
		m_notification.putString("_p", "42");
		Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("notification", m_notification)).create();
	}
	
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	@Test
	public void eventsPurchasesAndUserUpdatesReachTheServerOnFlush()
	{
		BFSwrve swrve = new BFSwrve(false, false);
		// A successful start returns null; failures return a response with a code.
		assertNull(swrve.startSession(7, "api-key"));
		swrve.sendEvent("opened");
		swrve.sendEvent("won", new String[] { "level" }, new String[] { "3" });
		swrve.sendPurchasedItemEvent("sword", "gold", 3f, 2);
		swrve.sendCurrencyGivenEvent("gold", 5f);
		swrve.sendUnvalidatedIAPEvent(new String[] { "sword" }, new long[] { 1 }, new String[] { "gold" }, new long[] { 100 }, 0.99, "USD", "pack", 1);
		swrve.associateUserInformation("age", "30");
		swrve.disassociateUserInformation(new String[] { "age" });
		swrve.flushEvents();
		
		// Disassociating a key sends it with a null value, so "age" appears twice in order, first
		// 30 and then null.
		assertEquals(Arrays.asList("session_start", "event opened", "event won {level=3}", "purchase sword gold 3 2", "currency_given gold 5.0",
				"iap pack 1 0.99 USD [sword=1, gold=100]", "user {age=30}", "user {age=null}"), SwrveSDKBase.received.subList(1, SwrveSDKBase.received.size()));
	}
	
	@Test
	public void sessionStartsCheckTheUserAndANewUserReplacesTheInstance()
	{
		BFSwrve swrve = new BFSwrve(false, false);
		// This user id is rejected with INVALID_PARAMETER, and no app line is recorded for it.
		assertEquals(SwrveResponse.INVALID_PARAMETER, swrve.startSessionForUser(7, "api-key", "not a uri").getCode());
		assertNull(swrve.startSession(7, "api-key"));
		assertEquals(SwrveResponse.SESSION_ALREADY_ACTIVE, swrve.startSession(7, "api-key").getCode());
		// Starting for a user succeeds even while a session is active, and each user replaces the
		// instance.
		assertNull(swrve.startSessionForUser(7, "api-key", "bob"));
		assertNull(swrve.startSessionForUser(7, "api-key", "carol"));
		assertFalse(SwrveSDK.getConfig().isAutoDownloadCampaignsAndResources());
		swrve.sendEvent("opened");
		swrve.flushEvents();
		
		// Only carol's instance remains in the log, so the earlier session and bob leave no
		// entries.
		assertEquals(Arrays.asList("app 7 api-key user carol", "session_start", "event opened"), SwrveSDKBase.received);
	}
	
	@Test
	public void refreshReportsTheLatestHandleAndTimesOutTheReplacedOne() throws Exception
	{
		SwrveSDKBase.resources.put("shop", Collections.singletonMap("price", "5"));
		BFSwrve swrve = new BFSwrve(false, false);
		swrve.startSession(7, "api-key");
		// Two refreshes are pending at once; only the later handle gets a success.
		swrve.refreshResources(1);
		swrve.refreshResources(2);
		Host.loopFor(10);
		
		assertEquals("5", swrve.getResourceAttributeAsString("shop", "price"));
		assertNull(swrve.getResourceAttributeAsString("shop", "colour"));
		// Ten seconds of main looper time make the replaced request 1 time out with code 0.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("[nativeResponseCodeCallback(2, null), nativeResponseCodeCallback(1, swrve(code:0) - Response Time Out)]",
				EngineLog.calls("nativeResponseCodeCallback").toString());
	}
	
	@Test
	public void pushTokensAndTheLaunchNotificationAreSent()
	{
		BFSwrve swrve = new BFSwrve(true, false);
		swrve.onPushTokenReceived("token-1", "google");
		swrve.startSession(7, "api-key");
		swrve.onPushTokenReceived("token-2", "google");
		// The type is built at run time, so "google" must be matched by value rather than by
		// identity.
		swrve.onPushTokenReceived("token-3", new StringBuilder("goo").append("gle").toString());
		swrve.flushEvents();
		
		assertEquals(Arrays.asList("session_start", "device_update push_token=token-1", "push_engaged 42", "device_update push_token=token-2", "device_update push_token=token-3"),
				SwrveSDKBase.received.subList(1, SwrveSDKBase.received.size()));
	}
}
