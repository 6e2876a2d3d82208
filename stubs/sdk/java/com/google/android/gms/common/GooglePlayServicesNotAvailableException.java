package com.google.android.gms.common;

/**
 * Stand-in: thrown when Play services is not on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception
{
	public GooglePlayServicesNotAvailableException(int errorCode)
	{
		// The code only goes into the message here, unlike Play services, whose exception also
		// keeps it in the errorCode field.
		super("Play services not available: " + errorCode);
	}
}
