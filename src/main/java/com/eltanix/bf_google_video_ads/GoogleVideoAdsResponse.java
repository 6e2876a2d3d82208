/*
 * Builds PlatformError objects in the "GoogleVideoAds" domain from the integer codes
 * GoogleVideoAds reports, each with a readable label and, optionally, a detail text.
 */
package com.eltanix.bf_google_video_ads;

import com.eltanix.bf_core.error.PlatformError;

public class GoogleVideoAdsResponse
{
    public static final int REQUEST_IN_FLIGHT       = 0;
    public static final int USER_CANCELED          = 1;
    public static final int AD_NOT_AVAILABLE        = 2;
    public static final int AD_ID_MISMATCH          = 3;
    public static final int PRELOAD_CANCELED        = 4;
    public static final int USAGE_ERROR             = 5;
    public static final int INTERNAL_ERROR          = 6;
    public static final int PLATFORM_ERROR          = 7;

    /**
     * split drops the trailing empty entry, leaving eight labels indexed by the code constants 0
     * to 7, so the order must match them; any other code throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] m_platformErrorMessages = ("Request In Flight/" +
                                                            "User Canceled/" +
                                                            "Ad Not Available/" +
                                                            "Ad Id Mismatch/" +
                                                            "Preload Canceled/" +
                                                            "Usage Error/" +
                                                            "Internal Error/" +
                                                            "Platform Error/").split("/");  // using a "/" delimiter for more readable code

    public static PlatformError createPlatformError(final int code)
    {
        return new PlatformError("GoogleVideoAds", m_platformErrorMessages[code], code);
    }
    /**
     * For example, USAGE_ERROR with "No ad preloading to cancel" gives the message "Usage Error:
     * No ad preloading to cancel".
     */
    public static PlatformError createPlatformError(final int code, final String raw)
    {
        String header = m_platformErrorMessages[code] + ": ";
        return new PlatformError("GoogleVideoAds", header + raw, code);
    }
}
