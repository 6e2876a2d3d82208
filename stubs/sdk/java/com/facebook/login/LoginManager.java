package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the social SDK's login: the login activity asks the user for the permissions,
 * and its answer sets the current access token with the granted and declined permissions.
 */
public class LoginManager
{
	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
	private static final LoginManager INSTANCE = new LoginManager();
	
	public static LoginManager getInstance()
	{
		return INSTANCE;
	}
	
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		callbackManager.register(FacebookActivity.LOGIN, new CallbackManager.ResultHandler()
		{
			@Override
			public void onResult(int resultCode, Intent data)
			{
				// Any result but OK counts as a cancel, and this stub never calls onError, which
				// the SDK uses for failed logins.
				if (resultCode != Activity.RESULT_OK)
				{
					callback.onCancel();
					return;
				}
				AccessToken token = new AccessToken(data.getStringExtra("token"),
						FacebookSdk.getApplicationId(),
						data.getStringExtra("user_id"),
						data.getStringArrayListExtra("granted"),
						data.getStringArrayListExtra("declined"),
						AccessTokenSource.WEB_VIEW,
						new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS),
						new Date());
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}
	
	/**
	 * No check here, unlike the SDK, which rejects publish permissions passed to a read login.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}
	
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}
	
	private void logIn(Activity activity, Collection<String> permissions)
	{
		Bundle content = new Bundle();
		content.putStringArrayList("permissions", (permissions == null) ? new ArrayList<String>() : new ArrayList<String>(permissions));
		FacebookActivity.start(activity, FacebookActivity.LOGIN, content);
	}
	
	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}
}
