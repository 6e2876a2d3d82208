/*
 * Turns the three information error codes into PlatformError objects tagged "information",
 * optionally with extra text appended.
 */
package com.eltanix.bf_core.information;

import com.eltanix.bf_core.error.PlatformError;

/**
 * Error codes and messages used with the information callbacks
 */
public class InformationResponse
{
    public static final int REQUEST_IN_FLIGHT = 0;
    public static final int UNAVAILABLE = 1;
    public static final int PLATFORM_ERROR = 2;

    /**
     * Each code is an index into this split table, so the codes must stay 0 to 2, in the same
     * order as the string.
     */
    private static final String[] m_messages = "A request is in flight/Unavailable/Plattform Error".split("/");

    public static PlatformError createError(int code)
    {
        return new PlatformError("information", m_messages[code], code);
    }
    public static PlatformError createError(int code, String additionalMessage)
    {
        return new PlatformError("information", m_messages[code] + " - " + additionalMessage, code);
    }
}
