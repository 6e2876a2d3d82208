package com.google.android.gms.common;

/**
 * Stand-in: thrown when Play services is on the device but needs an update or repair.
 */
public class GooglePlayServicesRepairableException extends Exception
{
}
