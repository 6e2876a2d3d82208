package com.swrve.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Swrve SDK's install referrer receiver, bundled with the app: it keeps the
 * broadcasts it gets.
 */
public class SwrveInstallReferrerReceiver extends BroadcastReceiver
{
	public static final List<Intent> s_received = new ArrayList<Intent>();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		s_received.add(intent);
	}
}
