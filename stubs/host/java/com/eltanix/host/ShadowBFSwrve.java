package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_swrve.BFSwrve;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind BFSwrve: records each call in the EngineLog.
 */
@Implements(BFSwrve.class)
public class ShadowBFSwrve
{
	@Implementation protected static void nativeResponseCodeCallback(long handle, PlatformError error) { EngineLog.record("nativeResponseCodeCallback", handle, error); }
}
