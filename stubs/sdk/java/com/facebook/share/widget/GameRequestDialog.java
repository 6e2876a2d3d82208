package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the social SDK's app request dialog: the dialog activity sends the request.
 */
public class GameRequestDialog
{
	/**
	 * Unlike the SDK's result, this one has no getter for the request id.
	 */
	public static class Result
	{
		private final String m_requestId;
		
		public Result(String requestId)
		{
			m_requestId = requestId;
		}
	}
	
	private final Activity m_activity;
	
	public GameRequestDialog(Activity activity)
	{
		m_activity = activity;
	}
	
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
	{
		callbackManager.register(FacebookActivity.APP_REQUEST, new CallbackManager.ResultHandler()
		{
			@Override
			public void onResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					callback.onSuccess(new Result(data.getStringExtra("id")));
				}
				else
				{
					callback.onCancel();
				}
			}
		});
	}
	
	public void show(GameRequestContent content)
	{
		FacebookActivity.start(m_activity, FacebookActivity.APP_REQUEST, content.getParameters());
	}
}
