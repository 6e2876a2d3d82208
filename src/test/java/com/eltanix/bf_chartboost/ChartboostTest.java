/*
 * Checks that the object, once created while the game activity is running, follows that activity's
 * later lifecycle. Each callback appears in order in the log under the class's tag, named with the
 * activity's simple class name, and back appears by name alone.
 */
package com.eltanix.bf_chartboost;

import android.content.Intent;

import com.eltanix.app.GameActivity;
import com.eltanix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChartboostTest
{
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	@Test
	public void followsTheMainActivity()
	{
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Created only after setup, yet the expected log opens with onStart and leaves out the
		// first onResume.
		new Chartboost();
		game.pause().stop();
		game.restart().resume();
		// Back is logged without an activity name, between the resume and the final pause.
		game.get().onBackPressed();
		game.pause().stop().destroy();
		List<String> hooks = new ArrayList<String>();
		// Reads only the log messages, so the order of the list is the order of the callbacks.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) hooks.add(item.msg);
		assertEquals("[onStart GameActivity, onPause GameActivity, onStop GameActivity, onStart GameActivity, onResume GameActivity,"
				+ " onBackPressed, onPause GameActivity, onStop GameActivity, onDestroy GameActivity]", hooks.toString());
	}
}
