package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the conversion tracking library's install referrer receiver, bundled with the app:
 * it fails.
 */
public class InstallReceiver extends BroadcastReceiver
{
	public static int s_calls = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		s_calls++;
		throw new IllegalStateException("tracker failed");
	}
}
