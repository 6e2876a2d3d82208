/*
 * Builds PlatformError values in the "google_game" domain from this package's own codes, a
 * ConnectionResult or a Games Status. Each own code is also the index of its message, so the codes
 * and the message table must stay aligned.
 */
package com.eltanix.bf_google_game;

import com.eltanix.bf_core.error.PlatformError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public class GoogleGameResponse
{
  /**
   * Values 0 to 7 in this exact order; each one indexes m_messages.
   */
  public static final int REQUEST_IN_FLIGHT        = 0;
  public static final int CANCELED                 = 1;
  public static final int NOT_LOGGED_IN            = 2;
  public static final int CONNECTION_SUSPENDED     = 3;
  public static final int UNAVAILABLE              = 4;
  public static final int PHOTO_UNAVAILABLE        = 5;
  public static final int INTERNAL_ERROR           = 6;
  public static final int PLATFORM_ERROR           = 7;
  
  private final static String m_domain             = "google_game";
  
  /**
   * Splitting on "/" gives eight entries in code order. A new code needs a message at the same
   * position, and any out-of-range code throws ArrayIndexOutOfBoundsException.
   */
  private static final String m_messages[]         = 
      "A request is in flight/User cancelled/Not logged in/Temporary suspension of connection/Unavailable/Photo unavailable/Internal Error/Plattform Error".split("/");
  
  public static PlatformError createError(int codeAndMessageIndex)
  {
    return new PlatformError(m_domain, m_messages[codeAndMessageIndex], codeAndMessageIndex);
  }
  
  /**
   * Appends detail to the base message. Example: PLATFORM_ERROR with "x" gives "Plattform Error -
   * x".
   */
  public static PlatformError createError(int errorCode, String info)
  {
    return new PlatformError(m_domain, m_messages[errorCode] + " - " + info, errorCode);
  }
  
  /**
   * Developer errors become INTERNAL_ERROR with the library's message, API_UNAVAILABLE and
   * CANCELED map to their own codes, and every other code becomes PLATFORM_ERROR carrying "code -
   * message".
   */
  public static PlatformError createError(ConnectionResult connectionResult)
  {
    PlatformError error  = null;
    switch(connectionResult.getErrorCode())
    {
      case ConnectionResult.DEVELOPER_ERROR:  error = createError(INTERNAL_ERROR, connectionResult.getErrorMessage()); break;
      case ConnectionResult.API_UNAVAILABLE:  error = createError(UNAVAILABLE); break;
      case ConnectionResult.CANCELED:         error = createError(CANCELED); break;
      default:
        error = createError(
            PLATFORM_ERROR
          , Integer.toString(connectionResult.getErrorCode()) + " - " + connectionResult.getErrorMessage());
        break;
    }
    return error;
  }
  
  /**
   * Returns null for OK, stale data and deferred operations, so callers treat those as success;
   * any other status becomes PLATFORM_ERROR with "code - message".
   */
  public static PlatformError createError(Status status)
  {
    PlatformError error = null;
    int statusCode = status.getStatusCode();
    if (statusCode != GamesStatusCodes.STATUS_OK
        && statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_STALE_DATA
        && statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED)
    {
      error = createError(PLATFORM_ERROR
          , Integer.toString(statusCode) + " - " + status.getStatusMessage());
    }
    return error;
  }
}
