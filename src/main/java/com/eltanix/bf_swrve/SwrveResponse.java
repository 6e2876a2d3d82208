package com.eltanix.bf_swrve;

import com.eltanix.bf_core.error.PlatformError;

/**
 * Maps the integer response codes to error objects reported under the "swrve" domain.
 */
public class SwrveResponse {

	// Warning!!!
	// If you modify these, make sure that the order of your arrays matches
	// with the order of the responses!
	
	public static final int RESPONSE_CODE_TIMEOUT		= 0;
	public static final int SESSION_ALREADY_ACTIVE		= 1;
	public static final int INVALID_PARAMETER			= 2;
	public static final int INTERNAL_ERROR				= 3;

	/**
	 * Entry i must describe code i; the concatenated string splits on "/" into four entries,
	 * indexes 0 to 3, and the trailing slash adds no empty entry.
	 */
	private static final String[] m_errorMessages		=
		"Response Time Out/".concat(
		"Session Already Active/").concat(
		"Invalid Parameter/").concat(
		"Internal Error/")
		.split("/");

	/**
	 * Create a PlatformError based on error code
	 * @param errorCode		Code indicating the error reported
	 * @return				The error object
	 */
    public static PlatformError createPlatformError(int errorCode)
	{
		// Any errorCode outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		String errorMessage = m_errorMessages[errorCode];
		PlatformError error = new PlatformError("swrve", errorMessage, errorCode);
		return error;
	}

	/**
	 * Create a PlatformError based on error code and with extra info
	 * @param errorCode		Code indicating the error reported
	 * @param extra			Text describing the specific error
	 * @return				The error object
	 */
    public static PlatformError createPlatformError(int errorCode, String extra)
	{
		String errorMessage = m_errorMessages[errorCode];
		// Gives "<message>: <extra>", e.g. code 2 with "x" yields "Invalid Parameter: x"; a null
		// extra appends the text "null".
		errorMessage += ": ";
		errorMessage += extra;
		PlatformError error = new PlatformError("swrve", errorMessage, errorCode);
		return error;
	}
	
}
