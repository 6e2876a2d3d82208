package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Play services' push message listener: a delivered message (the receive action,
 * the sender in "from", the data as the other extras) becomes onMessageReceived(from, data) on a
 * worker thread.
 */
public class GcmListenerService extends Service
{
	public static final String ACTION = "com.google.android.c2dm.intent.RECEIVE";
	
	public void onMessageReceived(String from, Bundle data)
	{
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		if (intent == null || !ACTION.equals(intent.getAction()))
		{
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
				String from = data.getString("from");
				data.remove("from");
				onMessageReceived(from, data);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
