/*
 * Robolectric tests of how PushNotifications gets a push token, refreshes it and reports failures,
 * and of how PushNotificationListenerService turns a delivered message into a tray notification.
 * create() can install a package named com.google.android.gms, adds a lifecycle listener that
 * records each token it hears in m_heard, and sets the sender id. Token work runs in services that
 * the code under test starts, so a request only completes after a test calls runStartedService().
 * Engine reports are read from EngineLog's nativeOnPushTokenReceived calls, whose arguments are
 * token, request id as a long, and error.
 */
package com.eltanix.bf_notification_google;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_notification.NotificationResponse;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * Each entry is "token type", for example "abc google", in the order the listeners heard them.
	 */
	private final List<String> m_heard = new ArrayList<String>();

	@After
	public void tearDown()
	{
		Host.killProcess();
	}

	private PushNotifications create(boolean playServices, String senderId)
	{
		if (playServices)
		{
			// Installing a package under this name makes Play services look present; with false,
			// tokenErrors expects error 2 at once and no started service.
			PackageInfo info = new PackageInfo();
			info.packageName = "com.google.android.gms";
			shadowOf(m_app.getPackageManager()).installPackage(info);
		}
		// Every call adds another listener, so a test calling create() twice has two of them
		// writing into m_heard.
		ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener()
		{
			@Override
			public void onPushTokenReceived(String pushToken, String pushTokenType)
			{
				m_heard.add(pushToken + " " + pushTokenType);
			}
		});
		PushNotifications push = new PushNotifications();
		push.setGCMNotificationSenderID(senderId);
		return push;
	}

	/** The device runs the next service the app started. */
	@SuppressWarnings("unchecked")
	private void runStartedService() throws Exception
	{
		// getNextStartedService removes the intent it returns, so each started service runs once
		// and a later null means nothing more was started.
		Intent intent = shadowOf(m_app).getNextStartedService();
		// Builds the service class named by the intent's component, then runs onCreate and
		// onStartCommand with flags 0 and start id 1.
		Robolectric.buildService((Class<Service>)Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
	}

	private EngineLog.Call tokenCall(int calls) throws Exception
	{
		// Waits until exactly `calls` token reports exist, then returns the last of them;
		// tokenCall(2) gives the second report.
		Host.loopUntil(() -> EngineLog.calls("nativeOnPushTokenReceived").size() == calls);
		return EngineLog.calls("nativeOnPushTokenReceived").get(calls - 1);
	}

	@Test
	public void token() throws Exception
	{
		PushNotifications push = create(true, "4711");
		push.registerForRemoteNotifications(7);
		runStartedService();
		EngineLog.Call call = tokenCall(1);
		String token = (String)call.args[0];
		// The token must match what InstanceID gives for sender "4711" and scope "GCM" until the
		// next refresh.
		assertEquals(InstanceID.getInstance(m_app).getToken("4711", "GCM", null), token);
		assertEquals(7L, call.args[1]);
		assertNull(call.args[2]);
		// Registering for the engine alone tells the lifecycle listeners nothing.
		assertTrue(m_heard.isEmpty());

		// Allowing remote notifications starts one more service run, after which listeners hear
		// the token with type "google".
		push.setRemoteNotificationsAllowed(true);
		runStartedService();
		Host.loopUntil(() -> m_heard.size() == 1);
		assertEquals(token + " google", m_heard.get(0));

		// With a token already known, a second registration is answered for request 8 without
		// starting any service.
		push.registerForRemoteNotifications(8);
		assertEquals(token, tokenCall(2).args[0]);
		assertEquals(8L, tokenCall(2).args[1]);
		assertNull(shadowOf(m_app).getNextStartedService());
	}

	@Test
	public void tokenRefresh() throws Exception
	{
		PushNotifications push = create(true, "4711");
		push.setRemoteNotificationsAllowed(true);
		runStartedService();
		Host.loopUntil(() -> m_heard.size() == 1);

		// A refresh needs two started service runs before the listeners hear the new token.
		InstanceID.refresh(m_app);
		runStartedService();
		runStartedService();
		Host.loopUntil(() -> m_heard.size() == 2);
		String token = InstanceID.getInstance(m_app).getToken("4711", "GCM", null);
		assertNotEquals(m_heard.get(0), m_heard.get(1));
		assertEquals(token + " google", m_heard.get(1));
		push.registerForRemoteNotifications(3);
		// This is the first engine report in this test, and it carries the refreshed token.
		assertEquals(token, tokenCall(1).args[0]);
	}

	@Test
	public void tokenErrors() throws Exception
	{
		// Without Play services: error 2 at once, no service.
		PushNotifications push = create(false, "4711");
		// Without Play services the error reaches the engine before any service is run.
		push.registerForRemoteNotifications(5);
		PlatformError error = (PlatformError)tokenCall(1).args[2];
		assertEquals(2, error.getCode());
		assertNull(shadowOf(m_app).getNextStartedService());

		// Without a sender id: the service answers error 2.
		push = create(true, null);
		push.registerForRemoteNotifications(6);
		runStartedService();
		EngineLog.Call call = tokenCall(2);
		assertEquals(6L, call.args[1]);
		assertEquals(2, ((PlatformError)call.args[2]).getCode());
		// The error message names the missing sender id.
		assertTrue(((PlatformError)call.args[2]).getMessage().contains("missing"));

		// No network: the token request fails and the service says so.
		push.setGCMNotificationSenderID("4711");
		// Clears both the active network and the network list so the token request finds no
		// connection.
		shadowOf((ConnectivityManager)m_app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((ConnectivityManager)m_app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
		push.registerForRemoteNotifications(9);
		runStartedService();
		call = tokenCall(3);
		// A failed request reports a null token next to the error.
		assertNull(call.args[0]);
		assertTrue(((PlatformError)call.args[2]).getMessage().contains("No network connection"));

		// Resigning active while waiting fails the request; the late answer is not heard.
		push.registerForRemoteNotifications(10);
		// Resigning active fails the pending request 10 at once with TOKEN_REFRESH_FAILED, before
		// its service has run.
		ApplicationContext.getLifecycleProvider().onApplicationResignedActive();
		error = (PlatformError)tokenCall(4).args[2];
		assertEquals(10L, tokenCall(4).args[1]);
		assertEquals(NotificationResponse.TOKEN_REFRESH_FAILED, error.getCode());
		assertTrue(error.getMessage().contains("Resigned"));
		// The service still runs afterwards, but after 50 ms the count stays at four, so its late
		// answer is dropped.
		runStartedService();
		Host.loopFor(50);
		assertEquals(4, EngineLog.calls("nativeOnPushTokenReceived").size());
	}

	private void deliver(String message, String category) throws Exception
	{
		// A receive intent from sender "4711" whose extras give the text, a sound name, a
		// category, a channel title and a launch URL.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClass(m_app, PushNotificationListenerService.class)
				.putExtra("from", "4711").putExtra("message", message).putExtra("sound", "chime")
				.putExtra("category", category).putExtra("defaultChannelTitleOverride", "Offers").putExtra("launchUrl", "bfsgame://offer");
		Robolectric.buildService(PushNotificationListenerService.class, push).create().startCommand(0, 1);
	}

	@Test
	public void messages() throws Exception
	{
		NotificationManager tray = (NotificationManager)m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver("First offer", "offers");
		Host.loopUntil(() -> shadowOf(tray).size() == 1);
		Notification shown = shadowOf(tray).getAllNotifications().get(0);
		assertEquals("First offer", shown.extras.getString(Notification.EXTRA_TEXT));
		// The sound name "chime" becomes a raw resource URI inside the app package
		// com.eltanix.app.
		assertEquals("android.resource://com.eltanix.app/raw/chime", shown.sound.toString());
		assertEquals("Offers", tray.getNotificationChannel(shown.getChannelId()).getName());
		// launchUrl becomes the data of the tap intent, and the message's extras travel with it as
		// the "notification" bundle.
		assertEquals("bfsgame://offer", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
		assertEquals("First offer", shadowOf(shown.contentIntent).getSavedIntent().getBundleExtra("notification").getString("message"));

		deliver("Second offer", "offers");
		// Waits until the tray holds a new notification object instead of the first one.
		Host.loopUntil(() -> shown != shadowOf(tray).getAllNotifications().get(0));
		// A second message in the same category replaces the first, leaving one notification that
		// shows both messages as two text lines.
		assertEquals(1, shadowOf(tray).size());
		CharSequence[] lines = shadowOf(tray).getAllNotifications().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals(2, lines.length);
	}
}
