package com.eltanix.bf_notification;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry points for scheduling and channels. An instance only hooks the lifecycle and
 * migrates stored notification data.
 */
public class NotificationManager extends LifecycleListener
{
	private NotificationManager()
	{
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

		// Migrate previously stored notification data
		NotificationPublisher.migrateNotificationDataStorage(ApplicationContext.getMainApplicationInstance());
	}

	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}

	/**
	 * @param category - An identifier for the category of the notification, used for splitting notifications by topic or category
	 * @param message - The localized message to display, formatted and with arguments.
	 * @param launchUrl - Launch url
	 * @param identifier - The notification identifier, used to remove or modify future notifications.
	 * @param channelId - Notification Channel Set on Android notification
	 * @param notifyInMilliseconds - The milliseconds to wait until notifying the user.
	 */
	public static PlatformError notifyIn(String category, String message, String launchUrl, String identifier, String channelId, long notifyInMilliseconds)
	{
		// The relative delay becomes absolute wall-clock time. For example, now 1,000,000 plus a
		// delay of 60,000 fires at 1,060,000, so changing the system clock shifts it.
		return notifyAt(category, message, launchUrl, identifier, channelId, System.currentTimeMillis() + notifyInMilliseconds);
	}

	/**
	 * @param category - An identifier for the category of the notification, used for splitting notifications by topic or category
	 * @param message - The localized message to display, formatted and with arguments.
	 * @param launchUrl - Launch url
	 * @param identifier - The notification identifier, used to remove or modify future notifications.
	 * @param channelId - Notification Channel Set on Android notification
	 * @param notifyAtMilliseconds - The time (milliseconds since the epoch, January 1, 1970) at which to notify the user.
	 */
	public static PlatformError notifyAt(String category, String message, String launchUrl, String identifier, String channelId, long notifyAtMilliseconds)
	{
		Application context = ApplicationContext.getMainApplicationInstance();
		// Local notifications scheduled here always use an empty sound name.
		return NotificationPublisher.scheduleNotification(context, com.eltanix.bf_notification.Notification.Type.LOCAL, identifier, message, "", launchUrl, category, channelId, notifyAtMilliseconds);
	}

	public static Notification[] getScheduledLocalNotifications()
	{
		Application context = ApplicationContext.getMainApplicationInstance();
		List<Notification> scheduledNotification = NotificationPublisher.getPendingNotifications(context, com.eltanix.bf_notification.Notification.Type.LOCAL);

		// An empty pending list gives an empty array.
		Notification[] returnValue = new Notification[scheduledNotification.size()];
		scheduledNotification.toArray(returnValue);
		return returnValue;
	}

	public static void cancelScheduledLocalNotification(String identifier)
	{
		Application context = ApplicationContext.getMainApplicationInstance();
		NotificationPublisher.cancelScheduledNotification(context, identifier);
	}

	@Override
	public void onActivityResume(boolean isFirstResume)
	{
		// Remove any fired notifications from the display tray.
		Application context = ApplicationContext.getMainApplicationInstance();
		// Every resume clears displayed notifications from the tray.
		NotificationPublisher.removeDisplayedNotifications(context);
	}

	/**
	 * Returns an empty list below Android O or when the system service is unavailable.
	 */
	public static List<NotificationChannel> getNotificationChannels(Context context)
	{
		List<NotificationChannel> channels = new ArrayList<>();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(notificationManager != null)
			{
				channels = notificationManager.getNotificationChannels();
			}
		}
		return channels;
	}

	public static String[] getNotificationChannelIds()
	{
		List<String> channelIds = new ArrayList<>();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Context context = ApplicationContext.getMainApplicationInstance();
			List<NotificationChannel> channels = NotificationManager.getNotificationChannels(context);
			for (NotificationChannel channel : channels)
			{
				channelIds.add(channel.getId());
			}
		}

		String[] returnValue = new String[channelIds.size()];
		channelIds.toArray(returnValue);
		return returnValue;
	}

	/**
	 * Returns null on success, and also below Android O, where nothing is deleted.
	 */
	public static PlatformError deleteNotificationChannel(String channelId)
	{
		PlatformError platformError = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Context context = ApplicationContext.getMainApplicationInstance();
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null)
			{
				NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
				if (null != channel)
				{
					notificationManager.deleteNotificationChannel(channelId);
				}
				else
				{
					platformError = NotificationResponse.createPlatformError(NotificationResponse.INVALID_CHANNEL_ID, "Channel does not exist: " + channelId);
				}
			}
			else
			{
				platformError = NotificationResponse.createPlatformError(NotificationResponse.INTERNAL_ERROR, "Unable to get android.app.NotificationManager system service. Unable to delete channel");
			}
		}

		return platformError;
	}

	/**
	 * Background worker that publishes local notifications whose time has passed. IntentService
	 * handles queued intents one at a time on a worker thread.
	 */
	public static class ServiceImpl extends IntentService
	{
		public ServiceImpl()
		{
			// Name given to the worker thread.
			super("NotificationManager$ServiceImpl");
		}

		@Override
		protected void onHandleIntent(Intent intent)
		{
			NotificationPublisher.publishExpiredLocalNotifications(this);
		}
	}
}
