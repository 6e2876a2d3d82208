package com.eltanix.bf_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reached by the alarm set for the next local notification: the due notifications are published
 * by NotificationManager.ServiceImpl, off the main thread.
 */
public class PublishNotifications extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The work is handed to a service because onReceive runs on the main thread and has to
		// return quickly.
		context.startService(new Intent(context, NotificationManager.ServiceImpl.class));
	}
}
