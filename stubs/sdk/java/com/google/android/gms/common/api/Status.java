package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status: a call's status code and message.
 */
public final class Status
{
	private final int m_statusCode;
	private final String m_statusMessage;
	
	public Status(int statusCode, String statusMessage)
	{
		m_statusCode = statusCode;
		m_statusMessage = statusMessage;
	}
	
	public int getStatusCode()
	{
		return m_statusCode;
	}
	
	public String getStatusMessage()
	{
		return m_statusMessage;
	}
}
