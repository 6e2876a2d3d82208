/*
 * Runs GameActivity under Robolectric against a host that records each native call in EngineLog,
 * and checks the order of those calls across launch, input, background, recreation, deep links and
 * configuration. A LifecycleListener added before each test records what the Java side tells its
 * listeners. launch() waits for the first nativeUpdate, after which the engine runs frames. Input
 * sent while the GL thread is paused is expected to reach native code after the next update, in
 * the order it arrived; input sent while the activity is paused is expected never to reach it.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltanix.app.GameActivity;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;
import com.eltanix.host.HostEGL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BFSEngineActivityTest
{
	/**
	 * The names of the listener callbacks in the order heard; the Url is kept so it can be
	 * compared by identity with the one native code got.
	 */
	private final List<String> m_heard = new ArrayList<String>();
	private Url m_url = null;
	
	@Before
	public void listen()
	{
		// The first test expects "create" before "launch", so the listener hears the activity
		// being created before the application launch.
		ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener()
		{
			@Override public void onApplicationLaunch() { m_heard.add("launch"); }
			@Override public void onActivityCreate() { m_heard.add("create"); }
			@Override public void onActivityStart() { m_heard.add("start"); }
			@Override public void onActivityResume(boolean firstLaunch) { m_heard.add("resume " + firstLaunch); }
			@Override public void onHandleUrl(Url url) { m_url = url; }
		});
	}
	
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	private ActivityController<GameActivity> launch(Intent intent) throws Exception
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		// The splash delays the engine, so the wait makes sure the game view exists and has
		// updated before tests call gameView().
		Host.loopUntil(() -> !EngineLog.calls("nativeUpdate").isEmpty());
		return controller;
	}
	
	private static GLSurfaceView gameView()
	{
		return BFSEngineApplication.getEngine().getGameView();
	}
	
	@Test
	public void launchShowsTheSplashThenRunsTheEngine() throws Exception
	{
		// After create() alone, the first child of the content root is a RelativeLayout holding
		// the splash image, and the engine has no game view yet.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).create();
		RelativeLayout layout = (RelativeLayout)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof ImageView);
		assertNull(gameView());
		// GameActivity's splash lasts 500 ms, so the loop must run the main looper past it.
		controller.start().resume().visible();
		Host.loopUntil(() -> !EngineLog.calls("nativeUpdate").isEmpty());
		
		assertFalse(gameView().getParent() == null);
		List<String> names = EngineLog.names();
		// Only the first five names are pinned; more updates may follow them.
		assertEquals(Arrays.asList("nativeStart", "nativeOnApplicationLaunch", "nativeCreate", "nativeOnRenderContextCreated", "nativeUpdate"), names.subList(0, 5));
		assertEquals(1, EngineLog.calls("nativeCreate").size());
		// nativeCreate gets the view's laid-out width and height.
		assertArrayEquals(new Object[] { gameView().getWidth(), gameView().getHeight() }, EngineLog.calls("nativeCreate").get(0).args);
		assertEquals(Arrays.asList("create", "launch", "start", "resume true"), m_heard);
		// The layout ends with a single child, so the splash image does not stay beside what
		// replaced it.
		assertEquals(1, layout.getChildCount());
	}
	
	/** Two splash images, each shown briefly. */
	public static class TwoSplashActivity extends GameActivity
	{
		@Override
		protected int[] getSplashScreenResources()
		{
			// Two images of 10 ms each end the splash quickly, so its timer ticks can queue while
			// the main thread sleeps.
			return new int[] { com.eltanix.app.R.drawable.splash, com.eltanix.app.R.drawable.splash };
		}
		
		@Override
		protected int getSplashScreenDelayInMillis()
		{
			return 10;
		}
	}
	
	@Test
	public void splashTicksQueuedWhileTheMainThreadIsBusyStillStartTheGame() throws Exception
	{
		Robolectric.buildActivity(TwoSplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The main thread runs nothing while the timer moves to the second image and ends the splash.
		Thread.sleep(200);
		// The queued ticks all run here, and they must lead to one nativeCreate, not one per tick.
		Host.loopUntil(() -> !EngineLog.calls("nativeUpdate").isEmpty());
		assertEquals(1, EngineLog.calls("nativeCreate").size());
	}
	
	private static MotionEvent twoPointerMove(long time)
	{
		// Pointer ids 0 and 5 at indices 0 and 1, so the touch arguments show the id rather than
		// the index.
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pointers[0].id = 0;
		pointers[1].id = 5;
		coords[0].x = 1f;
		coords[0].y = 2f;
		coords[1].x = 3f;
		coords[1].y = 4f;
		// One ACTION_MOVE carrying two pointers, with the down time 3 ms before the event time;
		// the view sends one engine touch per pointer, each with this event time.
		return MotionEvent.obtain(time - 3, time, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}
	
	@Test
	public void inputReachesTheEngineAfterTheNextUpdateInOrder() throws Exception
	{
		ActivityController<GameActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
		GameActivity activity = controller.get();
		long now = SystemClock.uptimeMillis();
		// Holds the GL thread between frames, so all input waits for the same next frame.
		gameView().onPause();
		// The expected list starts with nativeUpdate and then the input, so queued input is handed
		// over after that update, not before it.
		EngineLog.clear();
		
		// A back key down and a menu key up; native code gets the three values asserted below, the
		// last being the event time.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(now, now + 1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
		// A single-pointer ACTION_DOWN, so the touch goes out for pointer id 0 at index 0.
		gameView().dispatchTouchEvent(MotionEvent.obtain(now, now + 2, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		gameView().dispatchTouchEvent(twoPointerMove(now + 3));
		activity.onWindowFocusChanged(false);
		gameView().onResume();
		Host.loopUntil(() -> !EngineLog.calls("nativeOnWindowEvent").isEmpty());
		
		List<String> names = new ArrayList<String>();
		for (EngineLog.Call call : EngineLog.calls()) names.add(call.name);
		assertEquals(Arrays.asList("nativeUpdate", "nativeOnKeyEvent", "nativeOnKeyEvent", "nativeOnTouchEvent", "nativeOnTouchEvent", "nativeOnTouchEvent", "nativeOnWindowEvent"), names.subList(0, 7));
		// The key arguments differ only by event, {0, 0, now} for back down and {1, 1, now + 1}
		// for menu up.
		assertArrayEquals(new Object[] { 0, 0, now }, EngineLog.calls("nativeOnKeyEvent").get(0).args);
		assertArrayEquals(new Object[] { 1, 1, now + 1 }, EngineLog.calls("nativeOnKeyEvent").get(1).args);
		// Touch arguments are type, pointer id, x, y and event time; the down is type 0, and the
		// move below is type 1 for each pointer.
		assertArrayEquals(new Object[] { 0, 0, 12f, 34f, now + 2 }, EngineLog.calls("nativeOnTouchEvent").get(0).args);
		assertArrayEquals(new Object[] { 1, 0, 1f, 2f, now + 3 }, EngineLog.calls("nativeOnTouchEvent").get(1).args);
		assertArrayEquals(new Object[] { 1, 5, 3f, 4f, now + 3 }, EngineLog.calls("nativeOnTouchEvent").get(2).args);
		// The loss of focus arrives as false.
		assertArrayEquals(new Object[] { false }, EngineLog.calls("nativeOnWindowEvent").get(0).args);
	}
	
	@Test
	public void backgroundSuspendsAndForegroundResumesWithoutStaleInput() throws Exception
	{
		ActivityController<GameActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
		
		// Pause suspends native code at once, with no looping needed.
		controller.pause();
		assertTrue(EngineLog.names().contains("nativeSuspend"));
		// A key pressed while paused; the end of the test checks that it never reaches native
		// code.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.stop();
		assertTrue(EngineLog.names().contains("nativeOnApplicationResignedActive"));
		EngineLog.clear();
		
		// On resume the order is became-active, then resume, then the first update.
		controller.restart().resume();
		Host.loopUntil(() -> !EngineLog.calls("nativeUpdate").isEmpty());
		List<String> names = EngineLog.names();
		assertEquals(Arrays.asList("nativeOnApplicationBecameActive", "nativeResume", "nativeUpdate"), names.subList(0, 3));
		// Waiting for a second update gives any queued key a chance to show up before the check
		// that none did.
		Host.loopUntil(() -> EngineLog.calls("nativeUpdate").size() >= 2);
		assertFalse(EngineLog.names().contains("nativeOnKeyEvent"));
	}
	
	@Test
	public void aRecreatedActivityTakesBackTheLiveGameViewWithoutSplash() throws Exception
	{
		// Destroying the activity ends the render context, but the engine and its game view
		// outlive it.
		launch(new Intent(Intent.ACTION_MAIN)).pause().stop().destroy();
		Host.loopUntil(() -> !EngineLog.calls("nativeOnRenderContextDestroyed").isEmpty());
		EngineLog.clear();
		
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).create();
		RelativeLayout layout = (RelativeLayout)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// A recreated activity shows no splash, so its layout is empty at create.
		assertEquals(0, layout.getChildCount());
		controller.start().resume().visible();
		Host.loopUntil(() -> !EngineLog.calls("nativeUpdate").isEmpty());
		
		// The very same game view object is attached to the new layout.
		assertTrue(layout.getChildAt(0) == gameView());
		// There is no nativeStart: the native engine is not started again, and only the surface
		// and the render context are made anew.
		assertEquals(Arrays.asList("nativeOnApplicationBecameActive", "nativeSurfaceChanged", "nativeOnRenderContextCreated", "nativeResume", "nativeUpdate"), EngineLog.names().subList(0, 5));
		assertFalse(EngineLog.names().contains("nativeStart"));
	}
	
	@Test
	public void deepLinkReachesListenersAndNativeCodeOnceSplitAndDecoded() throws Exception
	{
		// The URI has encoded spaces in both the path and the query, plus a fragment.
		ActivityController<GameActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bfsgame://shop/level%201/item?gift=two%20coins&from=mail#top")));
		
		Url url = (Url)EngineLog.calls("nativeOnHandleUrl").get(0).args[0];
		// Listeners and native code get the same Url object.
		assertTrue(url == m_url);
		assertEquals("bfsgame", url.getScheme());
		assertEquals("shop", url.getHost());
		assertEquals("/level 1/item", url.getPath());
		// The path is split on "/" without an empty leading part, and each part is decoded.
		assertArrayEquals(new String[] { "level 1", "item" }, url.getPathComponents());
		assertEquals("gift=two coins&from=mail", url.getQueryString());
		// The query parameters come flattened as key, value, key, value.
		assertArrayEquals(new String[] { "gift", "two coins", "from", "mail" }, url.getQueryParameters());
		assertEquals("top", url.getFragment());
		
		// Resuming without a new intent does not deliver the URL again.
		controller.pause().stop().restart().resume();
		assertEquals(1, EngineLog.calls("nativeOnHandleUrl").size());
	}
	
	@Test
	public void configurationIsReadAndTheLaunchCountGrowsWithEachProcess() throws Exception
	{
		// An absent key reads as "" rather than null.
		assertEquals("localhost", ApplicationContext.getBuildConfigurationParameter("server"));
		assertEquals("", ApplicationContext.getBuildConfigurationParameter("missing"));
		assertTrue(ApplicationContext.checkBuildConfigurationParameter("server", "localhost"));
		assertFalse(ApplicationContext.checkBuildConfigurationParameter("server", "remote"));
		// The log check below passes because the configuration is Debug.
		assertEquals(ApplicationContext.Configuration.Debug, ApplicationContext.getBuildConfiguration());
		assertNotNull(ReflectionHelpers.getField(BFSEngineApplication.getEngine(), "m_fps"));
		assertTrue(ShadowLog.getLogsForTag("BFSEngine").size() > 0);
		// The run count survives the process: after killProcess and a fresh Application.onCreate
		// it is 2.
		assertEquals(1, ApplicationContext.getRunCount());
		
		Host.killProcess();
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(2, ApplicationContext.getRunCount());
		
		ActivityController<GameActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
		// exit() finishes the activity through the main looper, hence the short loop before the
		// check.
		ApplicationContext.exit();
		Host.loopFor(10);
		assertTrue(controller.get().isFinishing());
	}
	
	@Test
	public void theGameViewGetsTheDepthBufferTheActivityAsksFor() throws Exception
	{
		launch(new Intent(Intent.ACTION_MAIN));
		
		// GLSurfaceView's private chooser field is read by reflection and run against HostEGL, so
		// the depth size of the chosen config can be checked.
		GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(gameView(), "mEGLConfigChooser");
		HostEGL egl = new HostEGL();
		int[] depth = new int[1];
		egl.eglGetConfigAttrib(null, chooser.chooseConfig(egl, null), EGL10.EGL_DEPTH_SIZE, depth);
		assertTrue(depth[0] >= 16);
	}
}
