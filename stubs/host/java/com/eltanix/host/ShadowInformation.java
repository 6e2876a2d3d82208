package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind Information: records each call in the EngineLog.
 */
@Implements(Information.class)
public class ShadowInformation
{
	@Implementation protected static void nativeAdvertisingInfoCallback(String id, boolean limitAdTracking, PlatformError error, long callbackId) { EngineLog.record("nativeAdvertisingInfoCallback", id, limitAdTracking, error, callbackId); }
}
