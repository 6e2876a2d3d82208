package com.swrve.sdk;

/**
 * Stand-in for the Swrve SDK's string helper.
 */
public final class SwrveHelper
{
	public static boolean isNullOrEmpty(String text)
	{
		return text == null || text.isEmpty();
	}
}
