/*
 * Robolectric tests for the static Kochava wrapper, checked through the list of calls the fake
 * Tracker records. Only the first integrate returns true and sends an install with its guid, the
 * device id and the identity pairs. Events and identity links sent before integrate are dropped.
 */
package com.eltanix.bf_kochava;

import com.eltanix.host.Host;
import com.kochava.base.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KochavaTest
{
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	@Test
	public void integratesOnceThenSendsEventsAndIdentityLinks()
	{
		assertTrue(Kochava.integrate("guid-1", new String[] { "email" }, new String[] { "a@b.c" }));
		// A second integrate is ignored, so guid-2 never reaches the tracker.
		assertFalse(Kochava.integrate("guid-2", new String[0], new String[0]));
		Kochava.sendEvent("Level", "3");
		Kochava.linkIdentities(new String[] { "uid" }, new String[] { "7" });
		
		String deviceId = Kochava.getDeviceId();
		assertEquals(Arrays.asList("install guid-1 " + deviceId + " {email=a@b.c}", "event Level 3", "identityLink {uid=7}"), Tracker.received);
	}
	
	@Test
	public void dropsEventsAndLinksBeforeIntegrate()
	{
		Kochava.sendEvent("Level", "3");
		Kochava.linkIdentities(new String[] { "uid" }, new String[] { "7" });
		
		assertTrue(Tracker.received.isEmpty());
	}
}
