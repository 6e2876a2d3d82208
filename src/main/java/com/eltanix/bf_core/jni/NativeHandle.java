/*
 * Wraps a native handle kept as a long, with -1 meaning none, so it can be set once and later
 * taken away whole by swap.
 */
package com.eltanix.bf_core.jni;

public class NativeHandle
{
	private static final long INVALID_HANDLE = -1;
	
	private long m_handle = INVALID_HANDLE;
	
	public 
	NativeHandle()
	{
		// Nothing to be done.
	}
	
	public 
	NativeHandle(long _handle)
	{
		m_handle = _handle;
	}
	
	/**
	 * Refuses to overwrite a handle already held and returns false, so only an unset or
	 * swapped-out holder accepts a new value.
	 */
	public synchronized boolean 
	set(long _handle)
	{
		if (INVALID_HANDLE != m_handle)
			return false;
		
		m_handle = _handle;
		return true;
	}
	
	/**
	 * Moves the value into a new holder and leaves this one invalid, so just one holder owns it
	 * afterwards.
	 */
	public synchronized NativeHandle 
	swap()
	{
		NativeHandle handle = new NativeHandle();
		
		handle.m_handle = m_handle;
		m_handle = INVALID_HANDLE;
		
		return handle;
	}
	
	public boolean 
	isValid()
	{
		return INVALID_HANDLE != m_handle;
	}

	public long 
	get()
	{
		return m_handle;
	}
}
