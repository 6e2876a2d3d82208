package com.google.android.gms.common;

/**
 * Stand-in: thrown when Play services is not on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception
{
	public final int errorCode;
	
	public GooglePlayServicesNotAvailableException(int errorCode)
	{
		this.errorCode = errorCode;
	}
}
