package com.facebook;

/**
 * Stand-in for the social SDK's callback of a dialog or a login.
 */
public interface FacebookCallback<RESULT>
{
	void onSuccess(RESULT result);
	void onCancel();
	void onError(FacebookException error);
}
