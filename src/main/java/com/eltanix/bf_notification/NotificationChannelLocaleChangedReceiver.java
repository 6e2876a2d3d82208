/*
 * When the device locale changes on API 26 or later, every existing notification channel is passed
 * by id to NotificationPublisher.createNotificationChannel with a null title and true.
 */
package com.eltanix.bf_notification;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

public class NotificationChannelLocaleChangedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Notification channels exist only from API 26, so earlier versions do nothing here.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED))
			{
				List<NotificationChannel> channels = NotificationManager.getNotificationChannels(context);
				for (NotificationChannel notificationChannel : channels)
				{
					NotificationPublisher.createNotificationChannel(context, notificationChannel.getId(), null, true);
				}
			}
		}
	}
}
