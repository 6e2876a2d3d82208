/*
 * Robolectric tests for the bf_notification NotificationManager: scheduling, alarms, posting due
 * notifications, channels and moving data from the old store. The static calls are made after
 * createManager has run the private constructor. fireAlarm sends the next scheduled alarm's
 * PendingIntent, starts the worker service it leads to, waits for that worker to stop itself and
 * then checks how many entries the tray holds. The system alarm and notification managers are read
 * through their Robolectric shadows, and tearDown kills the host process between tests.
 */
package com.eltanix.bf_notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.data.BFSSimpleSecureDataStore;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown()
	{
		Host.killProcess();
	}

	/** The engine creates the manager through JNI: its constructor is private. */
	private NotificationManager createManager()
	{
		return ReflectionHelpers.callConstructor(NotificationManager.class);
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager tray()
	{
		return shadowOf((android.app.NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The alarm fires: its broadcast reaches PublishNotifications, which starts the worker. */
	private void fireAlarm(int postedAfter) throws Exception
	{
		// getNextScheduledAlarm takes the alarm off the shadow's list, while the tests use
		// peekNextScheduledAlarm to look without removing.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		alarm.operation.send();
		Host.loopFor(10);
		Intent service = shadowOf(m_app).getNextStartedService();
		assertEquals(NotificationManager.ServiceImpl.class.getName(), service.getComponent().getClassName());
		// startCommand(0, 1) gives start id 1, which the wait below matches against stopSelf.
		NotificationManager.ServiceImpl worker = Robolectric.buildService(NotificationManager.ServiceImpl.class, service).create().startCommand(0, 1).get();
		// The worker stops itself once the due notifications are posted and the next alarm set.
		Host.loopUntil(() -> shadowOf(worker).getStopSelfId() == 1);
		// The tray counts posted entries, one per category group rather than one per notification:
		// seven due notifications in two categories give 2.
		assertEquals(postedAfter, tray().size());
	}

	private static String[] ids(Notification[] notifications)
	{
		String[] ids = new String[notifications.length];
		for (int i = 0; i < ids.length; i++) ids[i] = notifications[i].getIdentifier();
		// Sorting makes the comparison independent of the order the manager returns.
		Arrays.sort(ids);
		return ids;
	}

	@Test
	public void scheduleListsCancelsAndSetsTheEarliestAlarm()
	{
		createManager();
		long now = System.currentTimeMillis();
		// notifyIn takes a delay and notifyAt an absolute time; success returns null. The empty
		// channel id given for b is accepted.
		assertNull(NotificationManager.notifyIn("news", "later", "", "a", "default", 60000));
		assertNull(NotificationManager.notifyAt("news", "sooner", "", "b", "", now + 1000));
		assertArrayEquals(new String[] { "a", "b" }, ids(NotificationManager.getScheduledLocalNotifications()));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The alarm is set for the earliest pending time: now + 1000 from b, not now + 60000 from
		// a.
		assertEquals(now + 1000, alarm.getTriggerAtMs());
		assertEquals("com.eltanix.bf_notifications.PUBLISH_NOTIFICATIONS", shadowOf(alarm.operation).getSavedIntent().getAction());

		NotificationManager.cancelScheduledLocalNotification("b");
		assertArrayEquals(new String[] { "a" }, ids(NotificationManager.getScheduledLocalNotifications()));
		// Canceling an unknown id leaves the schedule as it was and raises nothing.
		NotificationManager.cancelScheduledLocalNotification("unknown");
		assertArrayEquals(new String[] { "a" }, ids(NotificationManager.getScheduledLocalNotifications()));

		// An unknown channel is refused with INVALID_CHANNEL_ID, and nothing is scheduled.
		PlatformError error = NotificationManager.notifyIn("news", "lost", "", "c", "nochannel", 1000);
		assertEquals(NotificationResponse.INVALID_CHANNEL_ID, error.getCode());
		assertTrue(error.getMessage(), error.getMessage().startsWith("Invalid Channel Id: "));
		assertArrayEquals(new String[] { "a" }, ids(NotificationManager.getScheduledLocalNotifications()));
	}

	private android.app.Notification posted(String text)
	{
		for (android.app.Notification notification : tray().getAllNotifications())
		{
			// Matches on the text extra; a grouped entry's text is its newest message.
			if (text.equals(notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())) return notification;
		}
		return null;
	}

	@Test
	public void dueNotificationsArePostedGroupedNewestFirst() throws Exception
	{
		createManager();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 6; i++)
		{
			// n0 to n5 fall due from now - 6000 to now - 1000 in 1000 ms steps, so n5 is the
			// newest.
			NotificationManager.notifyAt("news", "news" + i, "", "n" + i, "default", now - 6000 + i * 1000);
		}
		NotificationManager.notifyAt("news", "tomorrow", "", "later", "default", now + DateUtils.DAY_IN_MILLIS);
		// The gift is due at now - 1500 and is in its own category, so it gets its own tray entry.
		NotificationManager.notifyAt("gifts", "gift", "bfsgame://open/gift", "g", "default", now - 1500);
		fireAlarm(2);

		android.app.Notification news = posted("news5");
		assertEquals("default", news.getChannelId());
		// The title comes from the app name in the manifest metadata; the next test removes it.
		assertEquals("BFS Game", news.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		// Lines list the news messages newest first; only five of the six due ones appear.
		assertEquals("[news5, news4, news3, news2, news1]", Arrays.toString(news.extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES)));
		android.app.Notification gift = posted("gift");
		// Tapping the gift opens GameActivity with the gift's deep link as its data.
		Intent open = shadowOf(gift.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("bfsgame://open/gift", open.getDataString());
		// Publish ids start at 10001 and rise by one for each posted entry.
		assertNotNull(tray().getNotification(10001));
		assertNotNull(tray().getNotification(10002));

		// The one not yet due stays pending, with the next alarm set for it.
		assertArrayEquals(new String[] { "later" }, ids(NotificationManager.getScheduledLocalNotifications()));
		assertEquals(now + DateUtils.DAY_IN_MILLIS, alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void aNotificationWithoutNameOrLargeIconInTheManifestIsStillPosted() throws Exception
	{
		Bundle metaData = shadowOf(m_app.getPackageManager()).getInternalMutablePackageInfo(m_app.getPackageName()).applicationInfo.metaData;
		// Without these two metadata entries the title falls back to empty and no large icon is
		// set.
		metaData.remove("com.eltanix.bf_notification.notifications.APP_NAME");
		metaData.remove("com.eltanix.bf_notification.notifications.LARGE_ICON");
		createManager();
		NotificationManager.notifyAt("news", "plain", "", "a", "default", System.currentTimeMillis() - 1000);
		fireAlarm(1);
		
		android.app.Notification notification = posted("plain");
		assertEquals("", notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		assertNull(notification.getLargeIcon());
	}
	
	@Test
	public void resumeClearsTheTrayAndResetsThePublishId() throws Exception
	{
		createManager();
		long now = System.currentTimeMillis();
		NotificationManager.notifyAt("news", "old", "", "a", "default", now - 1000);
		fireAlarm(1);
		assertNotNull(tray().getNotification(10001));

		// Starting the game activity clears the tray.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(0, tray().size());

		// Nothing published is left in the store, so the next publish id starts again.
		NotificationManager.notifyAt("news", "new", "", "b", "default", now - 500);
		fireAlarm(1);
		assertNotNull(tray().getNotification(10001));
	}

	@Test
	public void channelsAreListedDeletedAndRenamedOnLocaleChange() throws Exception
	{
		createManager();
		NotificationManager.notifyIn("news", "hi", "", "a", "default", 60000);
		assertArrayEquals(new String[] { "default" }, NotificationManager.getNotificationChannelIds());

		android.app.NotificationManager system = (android.app.NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A channel renamed outside the manager gets its name back, Notifications, when the locale
		// changes.
		system.createNotificationChannel(new NotificationChannel("default", "Stale", android.app.NotificationManager.IMPORTANCE_DEFAULT));
		assertEquals("Stale", system.getNotificationChannel("default").getName().toString());
		m_app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		Host.loopFor(10);
		assertEquals("Notifications", system.getNotificationChannel("default").getName().toString());

		// Deleting an unknown channel returns INVALID_CHANNEL_ID; deleting default returns null
		// and leaves no channels.
		assertEquals(NotificationResponse.INVALID_CHANNEL_ID, NotificationManager.deleteNotificationChannel("nochannel").getCode());
		assertNull(NotificationManager.deleteNotificationChannel("default"));
		assertEquals(0, NotificationManager.getNotificationChannelIds().length);
	}

	@Test
	public void legacyNotificationsMoveIntoTheNewStore()
	{
		long at = System.currentTimeMillis() + 60000;
		// The old store is keyed by the manager's class name and holds a pending set of ids plus
		// one LocalNotification under each id.
		BFSSimpleSecureDataStore legacy = new BFSSimpleSecureDataStore(m_app, NotificationManager.class.getName());
		legacy.writeObject("pending", new HashSet<String>(Arrays.asList("old")));
		legacy.writeObject("old", new LocalNotification("old", "news", "kept", null, at));
		legacy.flush();
		legacy.close();

		// Creating the manager moves these into the new store, keeping the message and expiration,
		// and removes both keys from the old one.
		createManager();
		Notification[] scheduled = NotificationManager.getScheduledLocalNotifications();
		assertEquals(1, scheduled.length);
		assertEquals("kept", scheduled[0].getMessage());
		assertEquals(at, scheduled[0].getExpiration());
		legacy = new BFSSimpleSecureDataStore(m_app, NotificationManager.class.getName());
		assertNull(legacy.readObject("pending"));
		assertNull(legacy.readObject("old"));
	}

	@Test
	public void publishIdFallsBackToTheOldKey()
	{
		// This JSON holds the publish id only under m_firedNotificationId, and getPublishId still
		// reads 10005 from it.
		String json = "{m_type:LOCAL,m_category:news,m_message:hi,m_identifier:a,m_expiration:1,m_firedNotificationId:10005}";
		assertEquals(10005, Notification.fromJSONString(json).getPublishId());
	}
}
