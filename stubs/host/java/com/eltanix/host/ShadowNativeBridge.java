/*
 * Robolectric runs these bodies instead of the real NativeBridge methods, so each call is only
 * recorded in the EngineLog and the real bodies never run.
 */
package com.eltanix.host;

import com.eltanix.bf_core.jni.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind NativeBridge: records each call in the EngineLog.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge
{
	@Implementation protected static void nativeStart() { EngineLog.record("nativeStart"); }
	@Implementation protected static void nativeCreate(int width, int height) { EngineLog.record("nativeCreate", width, height); }
	@Implementation protected static void nativeOnRenderContextCreated() { EngineLog.record("nativeOnRenderContextCreated"); }
	@Implementation protected static void nativeOnRenderContextDestroyed() { EngineLog.record("nativeOnRenderContextDestroyed"); }
	@Implementation protected static void nativeSurfaceChanged(int width, int height) { EngineLog.record("nativeSurfaceChanged", width, height); }
	@Implementation protected static void nativeUpdate() { EngineLog.record("nativeUpdate"); }
	@Implementation protected static void nativeResume() { EngineLog.record("nativeResume"); }
	@Implementation protected static void nativeSuspend() { EngineLog.record("nativeSuspend"); }
	@Implementation protected static void nativeOnTouchEvent(int action, int pointerId, float x, float y, long timestamp) { EngineLog.record("nativeOnTouchEvent", action, pointerId, x, y, timestamp); }
	@Implementation protected static void nativeOnKeyEvent(int action, int key, long timestamp) { EngineLog.record("nativeOnKeyEvent", action, key, timestamp); }
	@Implementation protected static void nativeOnWindowEvent(boolean hasFocus) { EngineLog.record("nativeOnWindowEvent", hasFocus); }
}
