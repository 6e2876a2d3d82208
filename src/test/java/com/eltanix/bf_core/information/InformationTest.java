/*
 * Checks the Information queries against a Robolectric device whose storage, memory, sensors,
 * locale and settings each test sets up first. Tests that need the engine launch GameActivity and
 * wait, through Host, until EngineLog records a nativeUpdate call. Answers to asynchronous
 * requests are read back from the native callbacks that EngineLog records, with the request handle
 * as the last argument. tearDown ends the host process through Host.killProcess after every test.
 */
package com.eltanix.bf_core.information;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.application.BFSEngineApplication;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationTest
{
	private Context m_context;

	@Before
	public void setUp()
	{
		m_context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown()
	{
		Host.killProcess();
	}

	/**
	 * Runs GameActivity through its whole start-up lifecycle, then blocks until the engine has
	 * made at least one frame update, so that later calls find the engine and its game view in
	 * place.
	 */
	private void launch() throws Exception
	{
		Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Host.loopUntil(() -> !EngineLog.calls("nativeUpdate").isEmpty());
	}

	@Test
	public void deviceFacts() throws Exception
	{
		// Registers the files directory's volume with 1000 total, 300 free and 250 available
		// blocks; only the available count may reach getAvailableDiskSpaceBytes, as 250 ×
		// BLOCK_SIZE.
		ShadowStatFs.registerStats(m_context.getFilesDir(), 1000, 300, 250);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2L << 30 is 2 GiB, 2147483648 bytes, given as the device's total memory.
		memory.totalMem = 2L << 30;
		shadowOf((ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		shadowOf((SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Without a surface yet the display's size is usable; then the render buffer's.
		assertEquals(Information.getDisplayHeight(), Information.getUsableDisplayHeight());
		launch();
		View view = BFSEngineApplication.getEngine().getGameView();
		// Once the view has 200 by 300 layout params, the loop waits for nativeSurfaceChanged;
		// after that the usable size follows the view, while getDisplayWidth still reports the
		// screen's 320.
		view.setLayoutParams(new RelativeLayout.LayoutParams(200, 300));
		Host.loopUntil(() -> !EngineLog.calls("nativeSurfaceChanged").isEmpty());
		assertEquals(200, Information.getUsableDisplayWidth());
		assertEquals(300, Information.getUsableDisplayHeight());
		assertEquals(320, Information.getDisplayWidth());

		assertEquals(250L * ShadowStatFs.BLOCK_SIZE, Information.getAvailableDiskSpaceBytes());
		assertTrue(Information.getApplicationExternalRootWritePath().length() > 0);
		assertEquals(2L << 30, Information.getMemorySizeInBytes());
		assertTrue(Information.hasAccelerometer());
		// These last values come from the test build and the default Robolectric device, not from
		// anything set above.
		assertEquals("1.0", Information.getApplicationVersionShort());
		assertEquals("com.eltanix.app", Information.getApplicationName());
		assertEquals("2.0", Information.getOpenGLContextVersion());
		assertEquals("medium", Information.getDensityDPI());
	}

	@Test
	public void languageScriptOnlyForTheTwoChineseScripts()
	{
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertEquals("Hans", Information.getLanguageScript());
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		assertEquals("Hant", Information.getLanguageScript());
		Locale.setDefault(Locale.CHINESE);
		assertEquals("", Information.getLanguageScript());
	}

	@Test
	public void uniqueIdReplacesAZeroAndroidId()
	{
		// An ordinary ANDROID_ID is returned unchanged.
		Settings.Secure.putString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", Information.getDeviceUniqueIdentifier());

		// An all-zero ANDROID_ID is not used and a generated id is returned instead;
		// UUID.fromString throws if that id is not in UUID form.
		Settings.Secure.putString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
		String id = Information.getDeviceUniqueIdentifier();
		UUID.fromString(id);
		// Kept in preferences: it stays once ANDROID_ID is usable again.
		Settings.Secure.putString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals(id, Information.getDeviceUniqueIdentifier());
	}

	/**
	 * Registers a package under the Play services name so that the package manager reports it as
	 * installed; tests that skip this call see it missing.
	 */
	private void installPlayServices()
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		shadowOf(m_context.getPackageManager()).installPackage(info);
	}

	@Test
	public void advertisingInfo() throws Exception
	{
		installPlayServices();
		// Information starts from limited tracking, so only the device's own setting gives false.
		AdvertisingIdClient.setLimitAdTrackingEnabled(false);
		launch();
		// The answer comes asynchronously, so the loop waits for the callback, whose arguments are
		// the id, the limit-tracking flag, the error and handle 7 as a long.
		new Information().getAdvertisingInfo(7);
		Host.loopUntil(() -> !EngineLog.calls("nativeAdvertisingInfoCallback").isEmpty());
		Object[] args = EngineLog.calls("nativeAdvertisingInfoCallback").get(0).args;
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(m_context).getId(), args[0]);
		assertEquals(false, args[1]);
		assertNull(args[2]);
		assertEquals(7L, args[3]);
	}

	@Test
	public void advertisingInfoWithoutPlayServicesIsUnavailable() throws Exception
	{
		// Without the Play services package the answer arrives before getAdvertisingInfo returns,
		// so the calls are read with no wait: an empty id, an UNAVAILABLE error and the handle.
		launch();
		new Information().getAdvertisingInfo(7);
		List<EngineLog.Call> calls = EngineLog.calls("nativeAdvertisingInfoCallback");
		assertEquals(1, calls.size());
		assertEquals("", calls.get(0).args[0]);
		assertEquals(InformationResponse.UNAVAILABLE, ((PlatformError) calls.get(0).args[2]).getCode());
		assertEquals(7L, calls.get(0).args[3]);
	}

	@Test
	public void secondAdvertisingRequestWhileOneRunsIsRefused() throws Exception
	{
		installPlayServices();
		launch();
		Information information = new Information();
		// Play services does not answer while its lock is held, so the first request stays in flight.
		synchronized (AdvertisingIdClient.class)
		{
			// Request 1 starts and stays pending while the lock is held; request 2 is refused at
			// once with REQUEST_IN_FLIGHT, so it is the first and only callback recorded inside
			// the block.
			information.getAdvertisingInfo(1);
			information.getAdvertisingInfo(2);
			List<EngineLog.Call> calls = EngineLog.calls("nativeAdvertisingInfoCallback");
			assertEquals(1, calls.size());
			assertEquals(InformationResponse.REQUEST_IN_FLIGHT, ((PlatformError) calls.get(0).args[2]).getCode());
			assertEquals(2L, calls.get(0).args[3]);
		}
		// Leaving the block lets request 1 finish, so its successful answer is the second recorded
		// call.
		Host.loopUntil(() -> EngineLog.calls("nativeAdvertisingInfoCallback").size() == 2);
		Object[] first = EngineLog.calls("nativeAdvertisingInfoCallback").get(1).args;
		assertNull(first[2]);
		assertEquals(1L, first[3]);
	}
}
