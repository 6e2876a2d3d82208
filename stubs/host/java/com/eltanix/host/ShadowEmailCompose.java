package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_ui.EmailCompose;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind EmailCompose: records each call in the EngineLog.
 */
@Implements(EmailCompose.class)
public class ShadowEmailCompose
{
	@Implementation protected static void nativeEmailComposeDismissed(boolean canceled, PlatformError error, long callbackHandle) { EngineLog.record("nativeEmailComposeDismissed", canceled, error, callbackHandle); }
}
