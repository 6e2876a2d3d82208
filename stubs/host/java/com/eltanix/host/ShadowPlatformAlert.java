package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_ui.PlatformAlert;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind PlatformAlert: records each call in the EngineLog.
 */
@Implements(PlatformAlert.class)
public class ShadowPlatformAlert
{
	@Implementation protected static void nativeAlertDismissedCallback(int which, PlatformError error, long handle) { EngineLog.record("nativeAlertDismissedCallback", which, error, handle); }
}
