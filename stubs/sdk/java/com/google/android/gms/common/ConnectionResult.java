package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (Play services cannot run off a device): the
 * status codes that are called.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
