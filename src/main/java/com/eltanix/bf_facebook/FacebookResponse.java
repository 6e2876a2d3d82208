/*
 * Maps the eight Facebook error codes, 0 to 7, to PlatformError objects tagged "facebook", using
 * the code as an index into a message table.
 */
package com.eltanix.bf_facebook;

import com.eltanix.bf_core.error.PlatformError;

public class FacebookResponse 
{
    public static final int NOT_LOGGED_IN = 0;
    public static final int PERMISSION_DENIED = 1;
    public static final int CANCELED = 2;
    public static final int REQUEST_IN_FLIGHT = 3;
    public static final int NOT_SUPPORTED = 4;
    public static final int NO_NETWORK_CONNECTION = 5;
    public static final int INTERNAL_ERROR = 6;
    public static final int PLATFORM_ERROR = 7;
    
    /**
     * split drops the trailing empty string, so the table holds exactly eight messages whose
     * positions match the codes. For example, code 5 gives "No Network Connection".
     */
    private static final String [] m_errorMessages = 
    	"Not Logged In/Permission Denied/Cancelled/Request In Flight/Not Supported/No Network Connection/Internal Error/Platform Error/".split("/");
    
    public static PlatformError createPlatformError(final int _errorCode)
    {
    	return new PlatformError("facebook", m_errorMessages[_errorCode], _errorCode);
    }
    
    /**
     * Appends the caller's detail after a colon. A code outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PlatformError createPlatformError(final int _errorCode, final String _errorMessage)
    {
    	return new PlatformError("facebook", m_errorMessages[_errorCode] + ": " + _errorMessage, _errorCode);
    }
}
