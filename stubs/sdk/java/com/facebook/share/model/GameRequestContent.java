package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the social SDK's app request: its parts as the request's parameters.
 */
public final class GameRequestContent
{
	public enum Filters
	{
		APP_USERS,
		APP_NON_USERS
	}
	
	public static class Builder
	{
		private final Bundle m_parameters = new Bundle();
		
		public Builder setMessage(String message)
		{
			m_parameters.putString("message", message);
			return this;
		}
		
		public Builder setData(String data)
		{
			m_parameters.putString("data", data);
			return this;
		}
		
		public Builder setFilters(Filters filters)
		{
			m_parameters.putString("filters", filters.name());
			return this;
		}
		
		public Builder setTo(String to)
		{
			m_parameters.putString("to", to);
			return this;
		}
		
		public Builder setRecipients(List<String> recipients)
		{
			m_parameters.putStringArrayList("recipients", new ArrayList<String>(recipients));
			return this;
		}
		
		public GameRequestContent build()
		{
			return new GameRequestContent(new Bundle(m_parameters));
		}
	}
	
	private final Bundle m_parameters;
	
	private GameRequestContent(Bundle parameters)
	{
		m_parameters = parameters;
	}
	
	/**
	 * Not in the SDK's class, which gives each part through its own getter instead.
	 */
	public Bundle getParameters()
	{
		return new Bundle(m_parameters);
	}
}
