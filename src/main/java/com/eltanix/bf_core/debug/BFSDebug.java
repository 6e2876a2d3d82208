/*
 * All logging goes through one process-wide switch, so messages sent while it is off are dropped,
 * not buffered; every line carries the same tag, and the overloads taking a Throwable pass it on
 * for its stack trace.
 */
package com.eltanix.bf_core.debug;

import android.util.Log;

/**
 * Engine logging through android.util.Log; silent until switched on, which ApplicationContext does
 * only for the debug configuration.
 */
public class BFSDebug
{
	private static final String TAG = "BFSEngine";
	
	/**
	 * Volatile so that a change made on one thread is seen by logging on other threads, such as
	 * the GL thread, without locking.
	 */
	private static volatile boolean m_enabled = false;
	
	public static void setEnabled(boolean enabled)
	{
		m_enabled = enabled;
	}
	
	public static void i(String message)
	{
		if (m_enabled) Log.i(TAG, message);
	}
	
	public static void i(String message, Throwable throwable)
	{
		if (m_enabled) Log.i(TAG, message, throwable);
	}
	
	public static void w(String message)
	{
		if (m_enabled) Log.w(TAG, message);
	}
	
	public static void e(String message)
	{
		if (m_enabled) Log.e(TAG, message);
	}
	
	public static void e(String message, Throwable throwable)
	{
		if (m_enabled) Log.e(TAG, message, throwable);
	}
}
