package com.facebook;

/**
 * Stand-in for the social SDK's Graph API error.
 */
public class FacebookRequestError
{
	private final String m_errorMessage;
	
	FacebookRequestError(String errorMessage)
	{
		m_errorMessage = errorMessage;
	}
	
	public String getErrorMessage()
	{
		return m_errorMessage;
	}
}
