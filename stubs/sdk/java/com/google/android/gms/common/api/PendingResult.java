package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play services' PendingResult: hands its result to the callback on the main thread.
 */
public class PendingResult<R extends Result>
{
	private final R m_result;
	
	public PendingResult(R result)
	{
		m_result = result;
	}
	
	public void setResultCallback(final ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(m_result));
	}
}
