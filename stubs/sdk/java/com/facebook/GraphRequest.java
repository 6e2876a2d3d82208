/*
 * Answers each request from Server on the main looper, not over the network; executeBatchAsync
 * runs the requests one by one rather than as one batch HTTP request.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the social SDK's Graph API request: the Server answers it, and the callback gets
 * the response on the main thread.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}
	
	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}
	
	public interface GraphJSONArrayCallback
	{
		void onCompleted(JSONArray objects, GraphResponse response);
	}
	
	private final AccessToken m_token;
	private final String m_path;
	private final JSONObject m_body;
	private HttpMethod m_method;
	private Bundle m_parameters = new Bundle();
	private Callback m_callback;
	
	private GraphRequest(AccessToken token, String path, JSONObject body, HttpMethod method, Callback callback)
	{
		m_token = token;
		m_path = path;
		m_body = body;
		m_method = method;
		m_callback = callback;
	}
	
	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback)
	{
		return new GraphRequest(token, "/me", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}
	
	public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback)
	{
		return new GraphRequest(token, "/me/friends", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted((response.getJSONObject() == null) ? null : response.getJSONObject().optJSONArray("data"), response);
			}
		});
	}
	
	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback)
	{
		return new GraphRequest(token, path, null, HttpMethod.GET, callback);
	}
	
	public static GraphRequest newPostRequest(AccessToken token, String path, JSONObject body, Callback callback)
	{
		return new GraphRequest(token, path, body, HttpMethod.POST, callback);
	}
	
	public static void executeBatchAsync(GraphRequest... requests)
	{
		for (GraphRequest request : requests)
		{
			request.executeAsync();
		}
	}
	
	public void setParameters(Bundle parameters)
	{
		m_parameters = new Bundle(parameters);
	}
	
	public void setHttpMethod(HttpMethod method)
	{
		m_method = method;
	}
	
	public void setCallback(Callback callback)
	{
		m_callback = callback;
	}
	
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				GraphResponse response;
				try
				{
					response = new GraphResponse(GraphRequest.this, Server.answer(m_token, m_method, m_path, m_parameters, m_body), null);
				}
				catch (Exception e)
				{
					response = new GraphResponse(GraphRequest.this, null, new FacebookRequestError(e.getMessage()));
				}
				if (m_callback != null)
				{
					m_callback.onCompleted(response);
				}
			}
		});
	}
	
	/**
	 * Paging here carries an offset in the next field rather than a URL; the copy keeps token,
	 * path, body, method and parameters but no callback.
	 */
	GraphRequest atOffset(String offset)
	{
		GraphRequest request = new GraphRequest(m_token, m_path, m_body, m_method, null);
		request.m_parameters = new Bundle(m_parameters);
		request.m_parameters.putString("offset", offset);
		return request;
	}
}
