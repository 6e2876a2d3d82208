package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the social SDK's callback manager: hands the result of a login or dialog activity
 * to the callback registered for its request code.
 */
public class CallbackManager
{
	public interface ResultHandler
	{
		void onResult(int resultCode, Intent data);
	}
	
	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}
	
	private final Map<Integer, ResultHandler> m_handlers = new HashMap<Integer, ResultHandler>();
	
	public synchronized void register(int requestCode, ResultHandler handler)
	{
		m_handlers.put(requestCode, handler);
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ResultHandler handler;
		synchronized (this)
		{
			handler = m_handlers.get(requestCode);
		}
		if (handler == null)
		{
			return false;
		}
		handler.onResult(resultCode, data);
		return true;
	}
}
