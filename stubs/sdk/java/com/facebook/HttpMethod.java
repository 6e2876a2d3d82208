package com.facebook;

/**
 * Stand-in for the social SDK's HTTP methods of Graph API requests.
 */
public enum HttpMethod
{
	GET,
	POST,
	DELETE
}
