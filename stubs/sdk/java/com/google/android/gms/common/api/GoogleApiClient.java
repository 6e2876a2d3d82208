package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivity;

/**
 * Stand-in for Play services' client (Play services cannot run off a device): a connect answers
 * on the main thread, connected when Play services is on the device and the device's account has
 * signed in to the game (Games.Players), else failed with the cause and, for sign-in, a resolution.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}
	
	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}
	
	public static class Builder
	{
		private final GoogleApiClient m_client;
		
		public Builder(Context context)
		{
			m_client = new GoogleApiClient(context);
		}
		
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			// Only the last callbacks given are kept, and a connect with none given fails on the
			// null; Play services' builder keeps every callbacks object added.
			m_client.m_callbacks = callbacks;
			return this;
		}
		
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			// Only the last listener given is kept, where Play services' builder keeps every one
			// added.
			m_client.m_failedListener = listener;
			return this;
		}
		
		public Builder addApi(Api api)
		{
			// The api is ignored in this stub; Play services' builder records each API added and
			// connects to those. This stub always checks Games.API.
			return this;
		}
		
		public Builder addScope(Scope scope)
		{
			return this;
		}
		
		public GoogleApiClient build()
		{
			return m_client;
		}
	}
	
	private final Context m_context;
	private ConnectionCallbacks m_callbacks;
	private OnConnectionFailedListener m_failedListener;
	private boolean m_connected;
	private boolean m_connecting;
	private int m_attempt;
	
	private GoogleApiClient(Context context)
	{
		m_context = context;
	}
	
	public Context getContext()
	{
		return m_context;
	}
	
	public void connect()
	{
		if (m_connected || m_connecting) return;
		m_connecting = true;
		final int attempt = ++m_attempt;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			// A disconnect since drops this attempt.
			if (attempt != m_attempt) return;
			m_connecting = false;
			ConnectionResult result = getConnectionResult(Games.API);
			m_connected = result.isSuccess();
			if (m_connected) m_callbacks.onConnected(null);
			else m_failedListener.onConnectionFailed(result);
		});
	}
	
	public void disconnect()
	{
		m_attempt++;
		m_connecting = false;
		m_connected = false;
	}
	
	public boolean isConnected()
	{
		return m_connected;
	}
	
	public boolean isConnecting()
	{
		return m_connecting;
	}
	
	public ConnectionResult getConnectionResult(Api api)
	{
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_context) != ConnectionResult.SUCCESS)
		{
			return new ConnectionResult(ConnectionResult.SERVICE_MISSING, null, "Play services is missing");
		}
		if (!Games.Players.signedIn)
		{
			Intent signIn = new Intent(GamesActivity.SIGN_IN).setClass(m_context, GamesActivity.class);
			return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn, "Sign-in required");
		}
		return new ConnectionResult(ConnectionResult.SUCCESS, null, null);
	}
}
