package com.eltanix.bf_notification;

import com.eltanix.bf_core.error.PlatformError;

public class NotificationResponse
{
	/**
	 * Codes are used directly as indexes into m_errorMessages.
	 */
	public static final int REQUEST_IN_FLIGHT = 1;
	public static final int TOKEN_REFRESH_FAILED = 2;
	public static final int INVALID_CHANNEL_ID = 3;
	public static final int INTERNAL_ERROR = 4;
	public static final int PLATFORM_ERROR = 5;

	/**
	 * split drops the trailing empty piece; the leading "OK" puts each message at its code's index.
	 */
	private static final String[] m_errorMessages = "OK/Request In Flight/Token Refresh Failed/Invalid Channel Id/Internal Error/Platform Error/".split("/");

	public static PlatformError createPlatformError(int errorCode) {
		return new PlatformError("notification", m_errorMessages[errorCode], errorCode);
	}

	public static PlatformError createPlatformError(int errorCode, String errorMessage) {
		return new PlatformError("notification", m_errorMessages[errorCode] + ": " + errorMessage, errorCode);
	}
}
