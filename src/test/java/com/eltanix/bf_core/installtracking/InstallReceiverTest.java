package com.eltanix.bf_core.installtracking;

import android.content.Intent;

import com.eltanix.host.Host;
import com.google.ads.conversiontracking.InstallReceiver;
import com.swrve.sdk.SwrveInstallReferrerReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest
{
	@After
	public void tearDown()
	{
		SwrveInstallReferrerReceiver.s_received.clear();
		InstallReceiver.s_calls = 0;
		Host.killProcess();
	}

	/**
	 * The conversion tracker fails and the Kochava one is not bundled: the Swrve one still gets
	 * the broadcast.
	 */
	@Test
	public void referrerReachesTheTrackersPresentPastAFailingAndAMissingOne() throws Exception
	{
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
		RuntimeEnvironment.getApplication().sendBroadcast(referrer);
		Host.loopFor(0);
		assertEquals(1, InstallReceiver.s_calls);
		assertEquals(1, SwrveInstallReferrerReceiver.s_received.size());
		assertEquals("utm_source=test", SwrveInstallReferrerReceiver.s_received.get(0).getStringExtra("referrer"));
	}
}
