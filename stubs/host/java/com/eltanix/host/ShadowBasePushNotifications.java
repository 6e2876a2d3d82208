package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_notification.BasePushNotifications;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind BasePushNotifications: records each call in the EngineLog.
 */
@Implements(BasePushNotifications.class)
public class ShadowBasePushNotifications
{
	@Implementation protected static void nativeOnPushTokenReceived(String pushToken, long nativeHandle, PlatformError error) { EngineLog.record("nativeOnPushTokenReceived", pushToken, nativeHandle, error); }
}
