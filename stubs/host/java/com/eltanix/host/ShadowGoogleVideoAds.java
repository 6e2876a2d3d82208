/*
 * Calls only land in the EngineLog; Robolectric skips the real GoogleVideoAds method bodies.
 */
package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_google_video_ads.GoogleVideoAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind GoogleVideoAds: records each call in the EngineLog.
 */
@Implements(GoogleVideoAds.class)
public class ShadowGoogleVideoAds
{
	@Implementation protected static void nativeSignalAdStateCallback(long nativeServicePtr, int state, String adUnitId) { EngineLog.record("nativeSignalAdStateCallback", nativeServicePtr, state, adUnitId); }
	@Implementation protected static void nativeIsReadyCallback(long nativeServicePtr, long isReadyHandle, PlatformError error, boolean isReady) { EngineLog.record("nativeIsReadyCallback", nativeServicePtr, isReadyHandle, error, isReady); }
	@Implementation protected static void nativePreloadCallback(long nativeServicePtr, long preloadHandle, PlatformError error) { EngineLog.record("nativePreloadCallback", nativeServicePtr, preloadHandle, error); }
	@Implementation protected static void nativeShowCallback(long nativeServicePtr, long showHandle, PlatformError error, float rewardAmount, String rewardType) { EngineLog.record("nativeShowCallback", nativeServicePtr, showHandle, error, rewardAmount, rewardType); }
}
