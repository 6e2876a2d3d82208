package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the conversion tracking SDK's install referrer receiver: logs the referrer it would
 * report, as DoubleClickConversionReporter logs its reports.
 */
public class InstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("ConversionReporter", "install referrer " + intent.getStringExtra("referrer") + " from " + context.getPackageName());
	}
}
