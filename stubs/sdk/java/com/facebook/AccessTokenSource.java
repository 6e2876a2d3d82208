package com.facebook;

/**
 * Stand-in for the social SDK's origin of an access token.
 */
public enum AccessTokenSource
{
	WEB_VIEW
}
