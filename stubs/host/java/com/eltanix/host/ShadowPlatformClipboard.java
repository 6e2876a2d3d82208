package com.eltanix.host;

import com.eltanix.bf_ui.PlatformClipboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind PlatformClipboard: records each call in the EngineLog.
 */
@Implements(PlatformClipboard.class)
public class ShadowPlatformClipboard
{
	@Implementation protected static void nativePlatformClipboardCopyCallback(long handle) { EngineLog.record("nativePlatformClipboardCopyCallback", handle); }
	@Implementation protected static void nativePlatformClipboardPasteCallback(String string, long handle) { EngineLog.record("nativePlatformClipboardPasteCallback", string, handle); }
}
