package com.swrve.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Swrve SDK's install referrer receiver: sends the referrer to the stand-in
 * server.
 */
public class SwrveInstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SwrveSDKBase.received.add("install_referrer " + intent.getStringExtra("referrer"));
	}
}
