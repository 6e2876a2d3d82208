package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * For the tests: a tracker library bundled with the app whose receiver fails.
 */
public class InstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		throw new IllegalStateException("tracker failed");
	}
}
