package com.eltanix.bf_ui;

import com.eltanix.bf_core.error.PlatformError;

/**
 * Error codes and messages used with the ui callbacks: 2 is a user cancel, 3 a missing main
 * activity.
 */
public class UIResponse
{
	/**
	 * The codes double as indexes into m_messages, so their order has to match the message list.
	 */
	private static final String[] m_messages = "A request is in flight/Platform Error/User cancelled/No main activity".split("/");

	public static PlatformError createError(int code, String additionalMessage)
	{
		// code must be 0 to 3, or the lookup throws. For example, code 2 gives "User cancelled - "
		// followed by the extra text.
		return new PlatformError("ui", m_messages[code] + " - " + additionalMessage, code);
	}
}
