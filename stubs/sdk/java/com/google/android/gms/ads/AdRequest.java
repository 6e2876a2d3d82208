package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's plain ad request (no targeting) and its load error codes.
 */
public class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;
	
	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
