package com.eltanix.host;

import com.eltanix.bf_ads.google_mobile_ads.InterstitialAd;
import com.eltanix.bf_core.error.PlatformError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind InterstitialAd: records each call in the EngineLog.
 */
@Implements(InterstitialAd.class)
public class ShadowInterstitialAd
{
	@Implementation protected void nativeInterstitialSignal(long interstitialPtr, int signal, PlatformError error) { EngineLog.record("nativeInterstitialSignal", interstitialPtr, signal, error); }
}
