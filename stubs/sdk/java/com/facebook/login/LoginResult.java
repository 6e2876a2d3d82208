package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the social SDK's login result: the new access token.
 */
public class LoginResult
{
	private final AccessToken m_accessToken;
	
	public LoginResult(AccessToken accessToken)
	{
		m_accessToken = accessToken;
	}
}
