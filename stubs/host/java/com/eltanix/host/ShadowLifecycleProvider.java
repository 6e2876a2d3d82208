/*
 * Calls only land in the EngineLog; Robolectric skips the real LifecycleProvider bodies.
 */
package com.eltanix.host;

import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.application.Url;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind LifecycleProvider: records each call in the EngineLog.
 */
@Implements(LifecycleProvider.class)
public class ShadowLifecycleProvider
{
	@Implementation protected static void nativeOnApplicationLaunch() { EngineLog.record("nativeOnApplicationLaunch"); }
	@Implementation protected static void nativeOnApplicationBecameActive() { EngineLog.record("nativeOnApplicationBecameActive"); }
	@Implementation protected static void nativeOnApplicationResignedActive() { EngineLog.record("nativeOnApplicationResignedActive"); }
	@Implementation protected static void nativeOnHandleUrl(Url url) { EngineLog.record("nativeOnHandleUrl", url); }
}
