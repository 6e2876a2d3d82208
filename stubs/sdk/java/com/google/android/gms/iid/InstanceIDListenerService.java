package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Play services' instance id listener: started with the refresh action when the
 * instance id stand-in rotates the tokens, it calls onTokenRefresh.
 */
public class InstanceIDListenerService extends Service
{
	static final String ACTION = "com.google.android.gms.iid.InstanceID";
	
	public void onTokenRefresh()
	{
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION.equals(intent.getAction()))
		{
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
