package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ResultCallback: receives a call's result on the main thread.
 */
public interface ResultCallback<R extends Result>
{
	void onResult(R result);
}
