/*
 * Posts, schedules, groups and cancels Android notifications, and records each notification as a
 * JSON string in a BFSSimpleSecureDataStore through the nested NotificationCache. Scheduling
 * records a notification and arms one AlarmManager broadcast to PublishNotifications for the
 * earliest unpublished LOCAL expiration. publishExpiredLocalNotifications posts the due records
 * and re-arms that alarm. Posting groups notifications of the same category and channel into one
 * entry with its messages sorted newest first, and gives the group one shared publish ID so the
 * displayed entry is replaced. The channel, icons, app name and launch activity come from string
 * resources and manifest meta-data, and publish IDs come from a SharedPreferences counter.
 */
package com.eltanix.bf_notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.eltanix.bf_core.data.BFSSimpleSecureDataStore;
import com.eltanix.bf_core.error.PlatformError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every member is static, so the only lasting state is in the data stores and the publish-ID
 * SharedPreferences file that NotificationCache manages.
 */
class NotificationPublisher {
	/**
	 * Appended to a channel ID to form the string resource names for its title and description;
	 * for a channel "news" the lookups are news_title and news_description.
	 */
	private static final String CHANNEL_TITLE_SUFFIX = "_title";
	private static final String CHANNEL_DESCRIPTION_SUFFIX = "_description";
	/**
	 * Used when a caller passes a null or empty channel ID, and as the fallback when a requested
	 * channel cannot be created.
	 */
	public static final String DEFAULT_CHANNEL_ID = "default";

	/**
	 * Delegates to NotificationCache, which copies each record from the legacy store into the
	 * new-format store and then clears the legacy store.
	 */
	public static void migrateNotificationDataStorage(Context context) {
		NotificationCache.migrateNotificationDataStorage(context);
	}

	/**
	 * Returns the channel ID to post on. A missing or failing channel resolves to
	 * DEFAULT_CHANNEL_ID. The default channel is returned even when its own creation failed, so
	 * posting still goes ahead on it.
	 */
	private static String resolveNotificationChannelId(Context context, String channelId, String defaultChannelTitleOverrideText) {
		// If we're given a null or empty id. Use default.
		if(channelId == null || channelId.isEmpty()) {
			channelId = DEFAULT_CHANNEL_ID;
		}
		// Attempt to create the channel requested. If this fails, fall back to the default channel.
		PlatformError error = createNotificationChannel(context, channelId, defaultChannelTitleOverrideText, false);
		// error is non-null only on Android 8.0 and later, when the NotificationManager service is
		// missing or the channel's title or description resource is not found.
		if(error != null) {
			// A failure with the default channel itself is left as is.
			// If our failure was with a channel that we created. We need to use the default channel
			if(!channelId.equals(DEFAULT_CHANNEL_ID)) {
				channelId = DEFAULT_CHANNEL_ID;
				// This create may fail. If it does ignore it and render the notification with the default channel
				createNotificationChannel(context, channelId, defaultChannelTitleOverrideText, false);
			}
		}
		return channelId;
	}

	/**
	 * Returns null on success or below Android 8.0, and a PlatformError otherwise. An existing
	 * non-default channel is left alone unless alwaysRecreate is set. The default channel is
	 * passed to createNotificationChannel on each call, so the current override text or resource
	 * strings are applied to it every time.
	 */
	public static PlatformError createNotificationChannel(Context context, String channelId, String defaultChannelTitleOverrideText, boolean alwaysRecreate) {
		PlatformError error = null;
		// Channels only exist from Android 8.0 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			if(notificationManager != null) {
				// If we don't have a channel by that name, this is the default channel, or a recreate is forced. We should create it here.
				android.app.NotificationChannel existingChannel = notificationManager.getNotificationChannel(channelId);
				if (existingChannel == null || channelId.equals(DEFAULT_CHANNEL_ID) || alwaysRecreate) {
					// Load the channel title and description from string resources named after the channel.
					String channelTitleResourceName = channelId + CHANNEL_TITLE_SUFFIX;
					String channelDescriptionResourceName = channelId + CHANNEL_DESCRIPTION_SUFFIX;
					String channelTitle = "";
					String channelDescription = "";
					// The default channel uses the override text as title and description when one is given.
					if(channelId.equals(DEFAULT_CHANNEL_ID) && defaultChannelTitleOverrideText != null && !defaultChannelTitleOverrideText.isEmpty()) {
						channelTitle = defaultChannelTitleOverrideText;
						channelDescription = defaultChannelTitleOverrideText;
					}
					else {
						Resources res = context.getResources();
						String pkgName = context.getPackageName();

						int channelTitleResID = res.getIdentifier(channelTitleResourceName, "string", pkgName);
						int channelDescriptionResID = res.getIdentifier(channelDescriptionResourceName, "string", pkgName);

						// Both resources must exist. The message names which one, or both, is
						// missing, and no channel is created.
						if (channelTitleResID == 0 || channelDescriptionResID == 0) {
							String errorMessage = "";
							if (channelTitleResID == 0 && channelDescriptionResID == 0) {
								errorMessage = "Missing channel title and channel description resource strings for channel: " + channelId;
							} else if(channelTitleResID == 0) {
								errorMessage = "Missing channel title resource string for channel: " + channelId;
							} else {
								errorMessage = "Missing channel description resource string for channel: " + channelId;
							}
							error = NotificationResponse.createPlatformError(NotificationResponse.INVALID_CHANNEL_ID, errorMessage);
						} else {
							channelTitle = res.getString(channelTitleResID);
							channelDescription = res.getString(channelDescriptionResID);
						}
					}

					// If we saved a title and description for the channel. Create it.
					if (error == null) {
						// Every channel created here gets IMPORTANCE_DEFAULT.
						NotificationChannel newNotificationChannel = new NotificationChannel(channelId, channelTitle, android.app.NotificationManager.IMPORTANCE_DEFAULT);
						newNotificationChannel.setDescription(channelDescription);
						notificationManager.createNotificationChannel(newNotificationChannel);
					}
				}
			} else {
				error = NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR,
						"Unable to get android.app.NotificationManager system service. Unable to create or validate channel.");
			}
		}
		return error;
	}

	/**
	 * Builds an explicit intent for the activity named in the manifest meta-data, or returns null
	 * when that class cannot be loaded; callers skip posting in that case.
	 */
	private static Intent createNotificationIntent(Context context) {
		Intent intent = null;
		Class intentClass = getMainActivityClass(context);
		if (intentClass != null) {
			intent = new Intent(context, intentClass);
		}
		return intent;
	}



	/**
	 * Builds and posts one system notification under notificationPublishId. messages must hold at
	 * least one entry in display order, and the first becomes the collapsed content text. intent
	 * must be non-null. Any exception is printed as a PLATFORM_ERROR rather than thrown.
	 */
	private static void notify(Context context, List<String> messages, int notificationPublishId, String soundResourceFileName, String launchUrl, String channelId, String defaultChannelTitleOverrideText, Intent intent) {
		try {
			android.app.NotificationManager notificationManager =
					(android.app.NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

			if (null != notificationManager) {
				// Reuse the running activity instance when the notification is opened.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// A launch URL becomes the intent's data URI, which the opened activity can read
				// back.
				if(launchUrl != null && !launchUrl.isEmpty()) {
					Uri launchUri = Uri.parse(launchUrl);
					intent.setData(launchUri);
				}
				intent.setAction(Intent.ACTION_VIEW);

				// The publish ID is the request code, which keeps the PendingIntents of
				// differently numbered notifications apart. FLAG_UPDATE_CURRENT refreshes the
				// extras of an existing matching one.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						notificationPublishId,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);

				Uri soundURI = null;
				// Any name other than empty or the literal "default" is turned into an
				// android.resource URI under the package's raw folder, without checking that the
				// file exists.
				if(soundResourceFileName != null && !soundResourceFileName.isEmpty() && !soundResourceFileName.equals("default")) {
					String pkgName = context.getPackageName();
					String soundURIString = "android.resource://" + pkgName + "/raw/" + soundResourceFileName;
					soundURI = Uri.parse(soundURIString);
				}

				// If no sound resource was given, use the default notification sound.
				if(soundURI == null) {
					soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}

				// The title falls back to an empty string when the manifest names no app-name
				// string.
				CharSequence appName = getApplicationName(context);
				// The channel is resolved here rather than by publishNotificationNow, so a missing
				// channel is created now or replaced by the default one.
				String notificationChannelId = resolveNotificationChannelId(context, channelId, defaultChannelTitleOverrideText);

				// setWhen takes the current time, so the shown timestamp is when the entry was
				// posted, not its stored expiration. Auto-cancel dismisses the entry once it is
				// tapped.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
						.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
						.setContentTitle(appName)
						.setContentText(messages.get(0))
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentIntent(pendingIntent);
				if(soundURI != null) {
					builder.setSound(soundURI);
				}
				// Set the notification icons if a valid resource Id was found for them.
				int smallIconId = getSmallIconResourceId(context);
				// getIconResourceId returns -1 on a package lookup failure and 0 when no drawable
				// matches, so only positive IDs are applied.
				if(smallIconId > 0) {
					builder.setSmallIcon(smallIconId);
				}
				int largeIconId = getLargeIconResourceId(context);
				if(largeIconId > 0) {
					Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
					builder.setLargeIcon(largeIcon);
				}

				int numberOfNotifications = 0;
				// Several messages use the inbox style, capped at five lines, and the badge number
				// is the count of lines shown. With seven messages, the first five (the newest, as
				// the callers sort them) are listed and setNumber receives 5.
				if ( messages.size() > 1 ) {
					// Use the inbox style.
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					int maxInboxLines = 5;
					for(int i = 0; i < messages.size() && i < maxInboxLines; ++i) {
						numberOfNotifications++;
						inboxStyle.addLine(messages.get(i));
					}
					builder.setStyle(inboxStyle);
					builder.setNumber(numberOfNotifications);
				}
				else {
					// A single message gets BigTextStyle, so long text can expand instead of being
					// cut to one line.
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
						.bigText(messages.get(0));
					builder.setStyle(bigTextStyle);
				}

				android.app.Notification notification = builder.build();
				// Posting under an ID that is already shown replaces that notification, which is
				// how a grouped entry updates in place.
				notificationManager.notify(notificationPublishId, notification);
			}
		} catch (Exception ex) {
			// The error is only printed; callers get no signal that posting failed.
			NotificationResponse.createPlatformError(NotificationResponse.PLATFORM_ERROR, ex.toString()).printError();
		}
	}

	/**
	 * Arms one RTC_WAKEUP alarm at the expiration of the earliest unpublished LOCAL notification.
	 * Each call builds an equal PendingIntent (same class, action and request code 0), so
	 * AlarmManager replaces the previous alarm rather than adding another. When nothing is
	 * pending, no alarm is set and an earlier one is not cancelled.
	 */
	private static void setAlarmForNextNotification(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			Notification nextNotification = NotificationCache.getNextPendingNotification(context, Notification.Type.LOCAL);
			if (nextNotification != null) {
				Intent intent = new Intent( context, PublishNotifications.class );
				intent.setAction( "com.eltanix.bf_notifications.PUBLISH_NOTIFICATIONS" );
				PendingIntent intentExecuted = PendingIntent.getBroadcast( context, 0, intent, 0 );
				// The expiration is treated as absolute wall-clock milliseconds, the same scale as
				// System.currentTimeMillis used elsewhere here.
				alarmManager.set( AlarmManager.RTC_WAKEUP, nextNotification.getExpiration(), intentExecuted);
			}
		}
	}

	/**
	 * Returns the unpublished notifications of the given type in the identifier set's iteration
	 * order, which is not sorted by time.
	 */
	public static List<Notification> getPendingNotifications( Context context, Notification.Type type ) {
		return NotificationCache.getPendingNotifications(context, type);
	}

	/**
	 * Cancels the shown entry for the identifier, if any, and deletes its record. The scheduled
	 * alarm is not re-armed here.
	 */
	public static void cancelScheduledNotification(Context context, String notificationIdentifier) {
		Notification notification = NotificationCache.getNotification(context, notificationIdentifier);
		android.app.NotificationManager notificationManager =
				(android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null && notification != null) {
			notificationManager.cancel(notification.getPublishId());
		}
		// An unknown identifier gives a null notification; removeNotification skips the store for
		// it but still runs the publish-ID reset check.
		NotificationCache.removeNotification(context, notification);
	}

	/**
	 * Clears every published LOCAL and REMOTE record from the tray and from storage. Pending LOCAL
	 * records and their alarm are left as they are.
	 */
	public static void removeDisplayedNotifications(Context context) {
		android.app.NotificationManager notificationManager =
				(android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		List<Notification> localNotifications = NotificationCache.getNotifications(context, Notification.Type.LOCAL);

		Iterator<Notification> i = localNotifications.iterator();
		Notification notification;

		while ( i.hasNext() ) {
			notification = i.next();
			if( true == notification.hasBeenPublished() ) {
				if(notificationManager != null) {
					notificationManager.cancel(notification.getPublishId());
				}
				NotificationCache.removeNotification(context, notification);
			}
		}

		// Each removal runs the reset check, which returns the publish-ID counter to its base once
		// no published LOCAL record and no REMOTE record of any state remain.
		List<Notification> remoteNotifications = NotificationCache.getNotifications(context, Notification.Type.REMOTE);
		i = remoteNotifications.iterator();
		while ( i.hasNext() ) {
			notification = i.next();
			if( true == notification.hasBeenPublished() ) {
				if(notificationManager != null) {
					notificationManager.cancel(notification.getPublishId());
				}
				NotificationCache.removeNotification(context, notification);
			}
		}

	}

	/**
	 * Records a notification to be shown at expiration, in milliseconds compared with
	 * currentTimeMillis, and re-arms the alarm. On a channel error nothing is stored and the error
	 * is returned. The normalized ID is what gets saved, so an empty channelId is stored as
	 * DEFAULT_CHANNEL_ID. Only LOCAL records are considered by the alarm.
	 */
	public static PlatformError scheduleNotification(Context context, Notification.Type type, String identifier, String message, String soundResourceFileName, String launchUrl, String category, String channelId, long expiration) {
		// Create the channel if necessary
		if(channelId == null || channelId.isEmpty()) {
			channelId = DEFAULT_CHANNEL_ID;
		}
		PlatformError error = createNotificationChannel(context, channelId, null, false);
		if(error == null) {
			// If no errors occurred in notification channel setup we are ready for take off.
			NotificationCache.recordNotification(context, type, identifier, message, soundResourceFileName, launchUrl, category, channelId, expiration);
			// Re-arming after recording lets an earlier expiration replace the current alarm
			// target.
			setAlarmForNextNotification(context);
		}
		return error;
	}

	/**
	 * Records a notification and posts it at once, grouped with stored REMOTE notifications of the
	 * same category and channel. Its expiration is set to now, which places it among the group's
	 * messages. Unlike scheduleNotification, no channel is created here; notify resolves the
	 * channel. extraData is attached to the launch intent only when it is non-null and
	 * extraDataKey is non-empty.
	 */
	public static void publishNotificationNow(Context context, Notification.Type type, String identifier, String message, String soundResourceFileName, String launchUrl, String category, String channelId, String defaultChannelTitleOverrideText, String extraDataKey, android.os.Bundle extraData) {

		// channelId is stored as given, possibly null or empty; only notify's channel resolution
		// replaces it with the default.
		Notification notification = NotificationCache.recordNotification(context, type, identifier, message, soundResourceFileName, launchUrl, category, channelId, System.currentTimeMillis());

		ArrayList<NotificationTimeMessagePair> messagePairs = new ArrayList<NotificationTimeMessagePair>();
		{
			NotificationTimeMessagePair pair = new NotificationTimeMessagePair();
			pair.m_message = notification.getMessage();
			pair.m_expiration = notification.getExpiration();
			messagePairs.add(pair);
		}

		List<Notification> publishable_notifications = new ArrayList<Notification>();
		publishable_notifications.add(notification);

		// An empty category turns grouping off, so the notification is posted on its own.
		if(false == notification.getCategory().isEmpty())
		{
			// Group members come only from REMOTE records, whatever the type of the new
			// notification. Published and unpublished matches are both taken, and the identifier
			// check keeps the new record from being added twice.
			List<Notification> remoteNotifications = NotificationCache.getNotifications(context, Notification.Type.REMOTE);
			for( int i = 0; i < remoteNotifications.size(); ++i ) {
				Notification otherNotification = remoteNotifications.get(i);
				if( otherNotification.getCategory().equals(notification.getCategory())
					&& !otherNotification.getIdentifier().equals(notification.getIdentifier())
					&& otherNotification.getChannelId().equals(notification.getChannelId())) {
						NotificationTimeMessagePair pair = new NotificationTimeMessagePair();
						pair.m_message = otherNotification.getMessage();
						pair.m_expiration = otherNotification.getExpiration();
						messagePairs.add(pair);

						publishable_notifications.add(otherNotification);
				}
			}
		}

		// Set the Publish ID for all of the publishable_notifications
		NotificationCache.setPublishId(context, publishable_notifications);

		// Publish IDs were stored before this check, so if the main activity cannot be loaded the
		// group stays numbered but nothing is posted.
		Intent intent = createNotificationIntent(context);
		if( intent != null ) {

			if(extraData != null && extraDataKey != null && ! extraDataKey.isEmpty()) {
				intent.putExtra(extraDataKey, extraData);
			}

			// The latest expiration comes first: expirations 100, 300 and 200 give messages
			// ordered 300, 200, 100. The new message, stamped now, leads unless a member has a
			// later expiration.
			Collections.sort(messagePairs);

			List<String> messages = new ArrayList<String>();
			for( int i = 0; i < messagePairs.size(); ++i ) {
				messages.add( messagePairs.get(i).m_message );
			}

			// notification.getPublishId() now holds the group ID, because setPublishId updated
			// this same object in publishable_notifications.
			notify(context, messages, notification.getPublishId(), notification.getSoundResourceFileName(), notification.getLaunchUrl(), notification.getChannelId(), defaultChannelTitleOverrideText, intent);
		}
	}

	/**
	 * Walks the stored LOCAL records and posts each one that is due and unpublished, grouped with
	 * other due or published LOCAL records of its category and channel. The alarm is then re-armed
	 * for the next pending record.
	 */
	public static void publishExpiredLocalNotifications(Context context ) {

		// The list is read once, and setPublishId changes these same objects, so IDs assigned for
		// one notification are visible when later elements are examined.
		List<Notification> notifications = NotificationCache.getNotifications(context, Notification.Type.LOCAL);
		// One timestamp serves the whole pass, so every due check in it agrees.
		long now = System.currentTimeMillis();

		for( Notification notification : notifications) {

			// if the notification is set to expire from this moment backwards and it hasn't been fired
			if ((notification.getExpiration() <= now) && (!notification.hasBeenPublished())) {

				ArrayList<NotificationTimeMessagePair> messagePairs = new ArrayList<NotificationTimeMessagePair>();
				{
					NotificationTimeMessagePair pair = new NotificationTimeMessagePair();
					pair.m_message = notification.getMessage();
					pair.m_expiration = notification.getExpiration();
					messagePairs.add(pair);
				}

				List<Notification> publishable_notifications = new ArrayList<Notification>();
				publishable_notifications.add(notification);

				// An empty category posts the notification alone.
				if (false == notification.getCategory().isEmpty()) {
					for( int i = 0; i < notifications.size(); ++i) {
						Notification otherNotification = notifications.get(i);
						// Groups with this notification every other local one in the same category
						// and channel that is either already published or already due. One that is
						// pending but not yet due is left out.
						if(otherNotification.getCategory().equals(notification.getCategory())
								&& ((otherNotification.hasBeenPublished() == true) || (otherNotification.getExpiration() <= now))
								&& (otherNotification != notification)
								&& (otherNotification.getChannelId().equals(notification.getChannelId()))) {

							NotificationTimeMessagePair pair = new NotificationTimeMessagePair();
							pair.m_message = otherNotification.getMessage();
							pair.m_expiration = otherNotification.getExpiration();
							messagePairs.add(pair);

							publishable_notifications.add(otherNotification);
						}
					}
				}

				// Latest expiration first, as in publishNotificationNow.
				Collections.sort(messagePairs);

				List<String> messages = new ArrayList<String>();
				for( int i = 0; i < messagePairs.size(); ++i ) {
					messages.add( messagePairs.get(i).m_message );
				}

				// IDs are assigned before the intent check; if the main activity cannot be loaded,
				// the records are numbered but nothing is shown.
				NotificationCache.setPublishId(context, publishable_notifications);

				// Intent that launches the main activity when the notification is opened.
				Intent intent = createNotificationIntent(context);
				if( intent != null ) {
					notify(context, messages, notification.getPublishId(), notification.getSoundResourceFileName(), notification.getLaunchUrl(), notification.getChannelId(), null, intent);
				}
			}

		}

		// Always set the alarm for the next notification even if no notifications were fired
		setAlarmForNextNotification(context);
	}

	/**
	 * Pairs a message with its expiration so a group can be ordered by time. compareTo orders by
	 * descending expiration, e.g. 300 before 200 before 100. Equal expirations compare as 0, and
	 * because Collections.sort is stable they keep their input order.
	 */
	private static class NotificationTimeMessagePair implements Comparable<NotificationTimeMessagePair> {
		public long m_expiration;
		public String m_message;

		@Override
		public int compareTo(NotificationTimeMessagePair otherPair) {
			return this.m_expiration > otherPair.m_expiration ? -1
				: this.m_expiration == otherPair.m_expiration ? 0
				: 1;
		}
	}

	/**
	 * Finds a drawable by the resource name stored in manifest meta-data under iconMetaDataKey.
	 * Returns its resource ID, 0 when no drawable has that name, or -1 when the package info
	 * cannot be read.
	 */
	private static int getIconResourceId(Context context, String iconMetaDataKey) {
		int iconResID = -1;
		try {
			PackageManager pm = context.getPackageManager();
			Bundle metaData;

			// GET_META_DATA is required for ai.metaData to be filled from the manifest meta-data
			// entries.
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = ai.metaData;

			// The manifest meta-data value is a drawable resource name, not a resource id. A
			// missing key gives an empty name to getIdentifier, which finds nothing and returns 0.
			String iconResourceName = metaData.getString(iconMetaDataKey, "");

			String pkgName = context.getPackageName();
			iconResID = context.getResources().getIdentifier(iconResourceName, "drawable", pkgName);
		} catch(PackageManager.NameNotFoundException ex) {
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
		}
		return iconResID;
	}

	private static int getSmallIconResourceId(Context context) {
		return getIconResourceId(context, "com.eltanix.bf_notification.notifications.SMALL_ICON");
	}

	private static int getLargeIconResourceId(Context context) {
		return getIconResourceId(context, "com.eltanix.bf_notification.notifications.LARGE_ICON");
	}

	/**
	 * Reads the app name from a string resource named in manifest meta-data. Returns an empty
	 * string when that name is absent or unresolved, or when the package info cannot be read.
	 * getText keeps any styling in the resource.
	 */
	private static CharSequence getApplicationName(Context context) {
		CharSequence appName = "";
		try {
			PackageManager pm = context.getPackageManager();
			Bundle metaData;

			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = ai.metaData;

			String applicationNameResourceName = metaData.getString("com.eltanix.bf_notification.notifications.APP_NAME", "");

			String pkgName = context.getPackageName();
			int applicationNameResID = context.getResources().getIdentifier(applicationNameResourceName, "string", pkgName);
			if(applicationNameResID > 0) {
				appName = context.getText(applicationNameResID);
			}
		} catch(PackageManager.NameNotFoundException ex) {
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
		}
		return appName;
	}

	/**
	 * Loads the activity class whose fully qualified name is given in the manifest meta-data.
	 * Returns null, with the error printed, when the package or the class cannot be found.
	 */
	private static Class getMainActivityClass(Context context) {
		Class activityClazz = null;
		try {
			PackageManager pm = context.getPackageManager();
			Bundle metaData;

			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = ai.metaData;
			String className = metaData.getString("com.eltanix.bf_notification.notifications.MAIN_ACTIVITY_CLASS_NAME");
			activityClazz = Class.forName(className);
		} catch(PackageManager.NameNotFoundException ex) {
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
		} catch(ClassNotFoundException ex) {
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
		}
		return activityClazz;
	}

	/**
	 * Parses a JSON array stored in manifest meta-data under key and returns its entries in array
	 * order; the value ["a","b"] gives the list a, b. Returns null, after printing an error, when
	 * the entry is missing or empty, is not valid JSON, or the package info cannot be read, so
	 * callers must handle null.
	 */
	private static ArrayList<String> getKeys(Context context, String key) {

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			String keysJSON = metaData.getString(key);

			if(keysJSON == null || keysJSON.isEmpty()) {
				NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, "NotificationPublisher.getKeys: " + key + " is missing from the manifest or empty.").printError();
			}
			else {

				try {
					JSONArray array = new JSONArray(keysJSON);
					ArrayList<String> keysArray = new ArrayList<String>();

					for (int keyindex = 0; keyindex < array.length(); keyindex++)
					{
						keysArray.add(array.getString(keyindex));
					}
					return keysArray;
				} catch (JSONException ex) {
					NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
				}
			}
		} catch(PackageManager.NameNotFoundException ex) {
			NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, ex.toString()).printError();
		}
		return null;
	}

	/**
	 * Names from the SOUND_KEYS meta-data entry, or null when it is absent or malformed.
	 */
	public static ArrayList<String> getSoundKeys(Context context) {
		return getKeys(context, "com.eltanix.bf_notification.notifications.SOUND_KEYS");
	}

	/**
	 * Names from the MESSAGE_KEYS meta-data entry, with the same null cases as getKeys.
	 */
	public static ArrayList<String> getMessageKeys(Context context) {
		return getKeys(context, "com.eltanix.bf_notification.notifications.MESSAGE_KEYS");
	}

	/**
	 * Stores notifications and publish IDs. The new store keeps, under each type's name, the set
	 * of identifiers of that type, and under each identifier that notification's JSON string.
	 * Synchronized methods lock on this class, so changes to the identifier sets are serialized
	 * within the process. Methods that read or write open their own store and close it before
	 * returning.
	 */
	private static class NotificationCache {
		/**
		 * Key of the legacy store's HashSet of pending identifiers.
		 */
		private final static String PENDING_IDENTIFIERS_KEY = "pending";
		/**
		 * SharedPreferences key holding the last issued publish ID inside the
		 * NOTIFICATION_ID_STORE file.
		 */
		private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
		private static final String NOTIFICATION_ID_STORE = "com.eltanix.bf_notification.NOTIFICATION_ID_STORE";

		// Legacy methods.
		private synchronized static List<LocalNotification> getLocalNotifications( Context context ) {

			List<LocalNotification> pendingNotifications = new ArrayList<LocalNotification>();

			BFSSimpleSecureDataStore data = getLegacyData(context);

			// The legacy layout keeps a HashSet of identifiers under "pending" and each
			// LocalNotification object under its identifier; identifiers whose object is gone are
			// skipped.
			Object identifiers = data.readObject(PENDING_IDENTIFIERS_KEY);
			if ( identifiers != null )
			{
				HashSet<String> hashIdentifier = (HashSet<String>)identifiers;

				for ( String identifier : hashIdentifier ) {

					LocalNotification localNotification = (LocalNotification) data.readObject(identifier);

					if (localNotification != null) {
						pendingNotifications.add(localNotification);
					}

				}
			}

			data.close();

			return pendingNotifications;
		}

		/**
		 * Deletes each legacy record in turn, then clears the identifier set itself.
		 */
		private synchronized static void removeLocalNotifications( Context context ) {
			List<LocalNotification> notifications = getLocalNotifications(context);

			for ( LocalNotification n : notifications ) {
				removeLocalNotification(context, n);
			}

			BFSSimpleSecureDataStore data = getLegacyData(context);
			data.writeObject(PENDING_IDENTIFIERS_KEY, null);
			data.flush();
			data.close();
		}

		/**
		 * Drops one legacy record and its identifier; nothing is written unless the identifier is
		 * still listed.
		 */
		private synchronized static void removeLocalNotification( Context context, LocalNotification n ) {
			BFSSimpleSecureDataStore data = getLegacyData(context);

			Object identifiers = data.readObject(PENDING_IDENTIFIERS_KEY);
			if ( identifiers != null )
			{
				HashSet<String> hashIdentifier = (HashSet<String>)identifiers;

				if ( hashIdentifier.contains(n.getIdentifier()) ) {
					hashIdentifier.remove(n.getIdentifier());

					data.writeObject(PENDING_IDENTIFIERS_KEY, hashIdentifier);
					data.writeObject(n.getIdentifier(), null);
					data.flush();
				}
			}

			data.close();
		}

		/**
		 * Records are copied before the legacy store is cleared. A repeated run copies any that
		 * remain, and cacheNotification overwrites by identifier, so repeats do not create
		 * duplicate entries.
		 */
		public static void migrateNotificationDataStorage( Context context ) {
			List<LocalNotification> localNotifications = getLocalNotifications(context);

			for (LocalNotification localNotification : localNotifications) {
				cacheNotification(context, Notification.fromLocalNotification(localNotification));
			}

			removeLocalNotifications(context);
		}

		// END LEGACY METHODS.

		private synchronized static int getNextPublishId( Context context ) {
			// With nothing stored the counter starts at 10000, so the first ID issued is 10001.
			// commit writes synchronously before the ID is returned.
			SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);

			int notificationPublishId = sp.getInt(NOTIFICATION_ID, 10000);

			notificationPublishId++;

			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(NOTIFICATION_ID, notificationPublishId);
			editor.commit();

			return notificationPublishId;
		}

		/**
		 * Resets the counter to 10000 only when no LOCAL record is published and no REMOTE record
		 * exists at all, published or not.
		 */
		private synchronized static void resetPublishIdIfNoPublishedNotifications( Context context ){
			ArrayList<Notification> notifications = NotificationCache.getPublishedNotifications(context, Notification.Type.LOCAL);
			notifications.addAll(NotificationCache.getNotifications(context, Notification.Type.REMOTE));

			if ( 0 == notifications.size() ) {

				SharedPreferences sp = context.getSharedPreferences(NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(NOTIFICATION_ID, 10000);
				editor.commit();
			}
		}

		/**
		 * Gives a single unpublished notification a fresh ID and saves it; an already published
		 * one keeps its ID and is not saved again.
		 */
		public synchronized static void setPublishId( Context context, Notification notification ) {
			// Only set the publish id for pending notifications.
			if(!notification.hasBeenPublished()) {
				notification.setPublishId(getNextPublishId(context));
				cacheNotification(context, notification);
			}
		}

		/**
		 * Gives every notification in the group one shared ID. If any member is already published,
		 * its ID is reused so the new post replaces the entry on screen; otherwise a fresh ID is
		 * drawn. Example: A published as 10004 and B pending both end with 10004. Each member is
		 * then saved again.
		 */
		public synchronized static void setPublishId( Context context, List<Notification> notifications ) {
			Iterator<Notification> i = notifications.iterator();

			int newId = Notification.INVALID_PUBLISH_ID;

			while(i.hasNext()) {
				Notification n = i.next();
				if(n.hasBeenPublished()) {
					newId = n.getPublishId();
					break;
				}
			}

			if(Notification.INVALID_PUBLISH_ID == newId) {
				newId = getNextPublishId(context);
			}

			i = notifications.iterator();

			while(i.hasNext()) {
				Notification n = i.next();
				n.setPublishId(newId);
				cacheNotification(context, n);
			}
		}

		/**
		 * A new store instance is returned on each call, and the caller closes it.
		 */
		private static BFSSimpleSecureDataStore getData( Context context ) {
			// All new-format data is kept in one store named after the NotificationManager class
			// name with a "New_" prefix, kept apart from the legacy store under PENDING_IDENTIFIERS_KEY.
			return new BFSSimpleSecureDataStore(context, "New_" + NotificationManager.class.getName());
		}

		/**
		 * The legacy store uses the bare name of this package's NotificationManager class, without
		 * the prefix.
		 */
		private static BFSSimpleSecureDataStore getLegacyData( Context context ) {
			return new BFSSimpleSecureDataStore(context, NotificationManager.class.getName());
		}

		// Returns all notification IDs of the given type
		@SuppressWarnings("unchecked")
		private static Set<String> getIdentifiers(BFSSimpleSecureDataStore data, Notification.Type type ) {
			// Get the list of cached IDs of this type
			Object identifiers = data.readObject(type.toString() );

			// Anything other than a HashSet, including a missing key, yields an empty set. Callers
			// change the set and write it back themselves.
			if ( identifiers != null && identifiers instanceof HashSet<?>) {
				return (HashSet<String>) identifiers;
			} else {
				return new HashSet<String>();
			}
		}

		/**
		 * Adds the identifier to its type's set and writes the JSON, replacing any earlier record
		 * with the same identifier, then flushes before closing.
		 */
		private synchronized static void cacheNotification( Context context, Notification notification ) {
			BFSSimpleSecureDataStore data = getData(context);

			Set<String> identifiers = getIdentifiers(data, notification.getTypeEnum());

			if ( !identifiers.contains(notification.getIdentifier()) ) {

				identifiers.add(notification.getIdentifier());

			}

			// The set is written back under the notification's getType() key each time, even when
			// the identifier was already listed.
			data.writeObject(notification.getType(), identifiers);
			data.writeObject(notification.getIdentifier(), notification.toJSONString());
			data.flush();
			data.close();
		}

		/**
		 * No publish ID is assigned here; callers that post it assign one through setPublishId.
		 */
		public static Notification recordNotification(Context context, Notification.Type type, String identifier, String message, String soundResourceFileName, String launchUrl, String category, String channelId, long expiration) {
			Notification notification = new Notification(type, identifier, message, soundResourceFileName, launchUrl, category, channelId, expiration);

			cacheNotification(context, notification);

			return notification;
		}

		/**
		 * Deletes the record and drops its identifier when it is listed. A null notification skips
		 * the store but still runs the counter reset check.
		 */
		public synchronized static void removeNotification(Context context, Notification notification) {

			if( notification != null ){
				BFSSimpleSecureDataStore data = getData(context);

				Set<String> identifiers = getIdentifiers(data, notification.getTypeEnum());

				if (identifiers.contains(notification.getIdentifier())) {
					identifiers.remove(notification.getIdentifier());

					data.writeObject(notification.getType(), identifiers);
					data.writeObject(notification.getIdentifier(), null);
					data.flush();
				}

				data.close();
			}

			resetPublishIdIfNoPublishedNotifications( context );
		}

		/**
		 * Decodes each record of the type and keeps those already published; records that decode
		 * to null are skipped.
		 */
		public synchronized static ArrayList<Notification> getPublishedNotifications(Context context, Notification.Type type ) {
			ArrayList<Notification> publishedNotifications = new ArrayList<Notification>();

			BFSSimpleSecureDataStore data = getData(context);

			Set<String> identifiers = getIdentifiers(data, type);

			for ( String identifier : identifiers ) {
				Notification notification = Notification.fromJSONString((String) data.readObject(identifier));
				if (notification != null && notification.hasBeenPublished()) {
					publishedNotifications.add(notification);
				}
			}

			data.close();

			return publishedNotifications;
		}

		/**
		 * Like getPublishedNotifications without the published filter; the order follows the
		 * identifier set and is not by time.
		 */
		public synchronized static ArrayList<Notification> getNotifications(Context context, Notification.Type type ) {
			ArrayList<Notification> notifications = new ArrayList<Notification>();

			BFSSimpleSecureDataStore data = getData(context);

			Set<String> identifiers = getIdentifiers(data, type);

			for ( String identifier : identifiers ) {
				Notification notification = Notification.fromJSONString((String) data.readObject(identifier));
				if (notification != null) {
					notifications.add(notification);
				}
			}

			data.close();

			return notifications;
		}

		/**
		 * Reads one record by identifier without consulting any type set, so identifiers share one
		 * key space across types.
		 */
		public synchronized static Notification getNotification(Context context, String identifier ) {
			BFSSimpleSecureDataStore data = getData(context);

			Notification notification = Notification.fromJSONString((String)data.readObject(identifier) );

			data.close();

			return notification;
		}

		/**
		 * Scans the type's records for the unpublished one with the smallest expiration, and on
		 * ties the first one seen wins. Pending expirations of 500 and 200 give the 200 one; the
		 * result is null when none is pending.
		 */
		public synchronized static Notification getNextPendingNotification(Context context, Notification.Type type ) {
			Notification nextNotification = null;

			BFSSimpleSecureDataStore data = getData(context);

			Set<String> identifiers = getIdentifiers(data, type);

			for ( String identifier : identifiers ) {
				Notification notification = Notification.fromJSONString((String) data.readObject(identifier));
				if ( notification != null && !notification.hasBeenPublished() && (nextNotification == null || notification.getExpiration() < nextNotification.getExpiration()) ) {
					nextNotification = notification;
				}
			}

			data.close();

			return nextNotification;
		}

		/**
		 * Unpublished records of the type, in unspecified order.
		 */
		public synchronized static List<Notification> getPendingNotifications(Context context, Notification.Type type ) {
			List<Notification> pendingNotifications = new ArrayList<Notification>();

			BFSSimpleSecureDataStore data = getData(context);

			Set<String> identifiers = getIdentifiers(data, type);

			for ( String identifier : identifiers ) {
				Notification notification = Notification.fromJSONString((String) data.readObject(identifier));
				if (notification != null && !notification.hasBeenPublished()) {
					pendingNotifications.add(notification);
				}
			}

			data.close();

			return pendingNotifications;
		}
	}
}
