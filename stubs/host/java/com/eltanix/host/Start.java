package com.eltanix.host;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSEngineApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches the app under Robolectric as a device would, plays a short session (a
 * touch, the back key, background and foreground, a deep link, exit) and prints what the engine
 * received. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	@Test
	public void start() throws Exception
	{
		// Lifecycle steps come from these ActivityController calls rather than from a device, so
		// each one happens only where it is called here.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).create();
		ViewGroup layout = (ViewGroup)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("splash shown: " + layout.getChildAt(0).getClass().getSimpleName());
		controller.start().resume().visible();
		Host.loopUntil(() -> !EngineLog.calls("nativeUpdate").isEmpty());
		System.out.println("then shown: " + layout.getChildAt(0).getClass().getSimpleName());
		
		long now = SystemClock.uptimeMillis();
		BFSEngineApplication.getEngine().getGameView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.loopFor(100);
		
		controller.pause().stop();
		controller.restart().resume();
		Host.loopFor(100);
		
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bfsgame://open/level%201?from=start")));
		controller.pause().resume();
		Host.loopFor(100);
		
		ApplicationContext.exit();
		Host.loopFor(50);
		System.out.println("activity finished: " + controller.get().isFinishing());
		EngineLog.print();
	}
}
