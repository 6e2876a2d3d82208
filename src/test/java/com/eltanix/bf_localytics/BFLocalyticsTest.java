/*
 * Robolectric tests for BFLocalytics, comparing the calls the fake Localytics records, in order.
 * The first test follows one session from open through events, screens and profile changes. The
 * second checks which activity lifecycle steps are forwarded once startSession has run.
 */
package com.eltanix.bf_localytics;

import android.content.Intent;
import android.net.Uri;

import com.eltanix.app.GameActivity;
import com.eltanix.host.Host;
import com.localytics.android.Localytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BFLocalyticsTest
{
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	@Test
	public void sessionEventsScreensAndProfileReachTheServer() throws Exception
	{
		BFLocalytics localytics = BFLocalytics.makeInstance("app-key", true);
		// Custom dimensions are attached to each later event and screen, and setting them again
		// replaces the list, so Map carries only silver.
		localytics.setCustomDimensions(new String[] { "gold", "eu" });
		localytics.startSession();
		Host.loopFor(10);
		
		// The trailing 250 is recorded after the attributes as the event's value.
		localytics.sendEvent("Won", new String[] { "level" }, new String[] { "3" }, 250);
		localytics.tagScreen("Shop");
		localytics.setCustomDimensions(new String[] { "silver" });
		localytics.tagScreen("Map");
		localytics.associateUserId("user-1");
		localytics.associateUserInformation(new String[] { "age" }, new String[] { "30" });
		localytics.disassociateUserInformation(new String[] { "age" });
		localytics.flushEvents();
		
		assertEquals(Arrays.asList("open app-key", "event Won {level=3} 250 [gold, eu]", "screen Shop [gold, eu]", "screen Map [silver]",
				"customer user-1", "profile age=30", "profile delete age"), Localytics.received);
	}
	
	@Test
	public void lifecycleIsForwardedOnlyOnceTheSessionHasStarted() throws Exception
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		BFLocalytics localytics = BFLocalytics.makeInstance("app-key", false);
		// This pause and resume happen before startSession and are not recorded.
		controller.pause().resume();
		// Two keys but one value: this event is expected not to be recorded.
		localytics.sendEvent("Broken", new String[] { "a", "b" }, new String[] { "1" }, 0);
		localytics.startSession();
		
		controller.pause();
		// A new intent while paused is recorded with its URI before the next open.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bfsgame://x")));
		controller.resume().pause();
		
		assertEquals(Arrays.asList("open app-key", "close", "intent bfsgame://x", "open app-key", "close"), Localytics.received);
	}
}
