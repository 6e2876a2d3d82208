package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Play services' ConnectionResult (Play services cannot run off a device): the
 * status codes that are called, and a failure's resolution, an activity started for result.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int DEVELOPER_ERROR = 10;
	public static final int CANCELED = 13;
	public static final int API_UNAVAILABLE = 16;
	
	private final int m_errorCode;
	private final Intent m_resolution;
	private final String m_errorMessage;
	
	public ConnectionResult(int errorCode, Intent resolution, String errorMessage)
	{
		m_errorCode = errorCode;
		m_resolution = resolution;
		m_errorMessage = errorMessage;
	}
	
	public int getErrorCode()
	{
		return m_errorCode;
	}
	
	public String getErrorMessage()
	{
		return m_errorMessage;
	}
	
	public boolean isSuccess()
	{
		return m_errorCode == SUCCESS;
	}
	
	public boolean hasResolution()
	{
		return m_resolution != null;
	}
	
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		if (m_resolution != null)
		{
			activity.startActivityForResult(m_resolution, requestCode);
		}
	}
}
