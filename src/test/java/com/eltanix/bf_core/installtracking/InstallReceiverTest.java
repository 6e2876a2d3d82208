/*
 * Sends an install-referrer broadcast to the app and checks that each bundled tracker receives the
 * referrer in turn, as seen under the ConversionReporter log tag and in SwrveSDKBase.received. The
 * second test replaces the conversion tracker's onReceive with one that throws, and the referrer
 * still reaches the Swrve tracker after it.
 */
package com.eltanix.bf_core.installtracking;

import android.content.Context;
import android.content.Intent;

import com.eltanix.host.Host;
import com.swrve.sdk.SwrveSDKBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest
{
	/** The conversion tracker's receiver, made to fail. */
	@Implements(com.google.ads.conversiontracking.InstallReceiver.class)
	public static class ShadowFailingInstallReceiver
	{
		@Implementation
		protected void onReceive(Context context, Intent intent)
		{
			// The throw replaces the tracker's whole onReceive, so nothing is logged under
			// ConversionReporter.
			throw new IllegalStateException("tracker failed");
		}
	}
	
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	private static void sendReferrer() throws Exception
	{
		// The intent carries the install-referrer action and a referrer extra; Host.loopFor(0) is
		// called before returning so that the assertions run after the broadcast has been handled.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
		Host.loopFor(0);
	}
	
	/** The Kochava tracker is not bundled: the two that are get the referrer. */
	@Test
	public void referrerReachesEachBundledTrackerPastTheMissingOne() throws Exception
	{
		sendReferrer();
		assertEquals("install referrer utm_source=test from com.eltanix.app", ShadowLog.getLogsForTag("ConversionReporter").get(0).msg);
		assertEquals(Arrays.asList("install_referrer utm_source=test"), SwrveSDKBase.received);
	}
	
	@Test
	@Config(shadows = ShadowFailingInstallReceiver.class)
	public void aFailingTrackerDoesNotStopTheNext() throws Exception
	{
		sendReferrer();
		assertTrue(ShadowLog.getLogsForTag("ConversionReporter").isEmpty());
		assertEquals(Arrays.asList("install_referrer utm_source=test"), SwrveSDKBase.received);
	}
}
