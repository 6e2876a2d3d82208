package com.google.android.gms.games;

/**
 * Stand-in for Play Games' screen result codes: those that are called.
 */
public final class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
