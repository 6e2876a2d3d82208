package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the social SDK's link to share: its parts as the post's parameters.
 */
public final class ShareLinkContent
{
	public static class Builder
	{
		private final Bundle m_parameters = new Bundle();
		
		public Builder setContentTitle(String title)
		{
			m_parameters.putString("name", title);
			return this;
		}
		
		public Builder setContentDescription(String description)
		{
			m_parameters.putString("description", description);
			return this;
		}
		
		public Builder setContentUrl(Uri url)
		{
			m_parameters.putString("link", url.toString());
			return this;
		}
		
		public Builder setImageUrl(Uri url)
		{
			m_parameters.putString("picture", url.toString());
			return this;
		}
		
		public Builder setQuote(String quote)
		{
			m_parameters.putString("quote", quote);
			return this;
		}
		
		public ShareLinkContent build()
		{
			return new ShareLinkContent(new Bundle(m_parameters));
		}
	}
	
	private final Bundle m_parameters;
	
	private ShareLinkContent(Bundle parameters)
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
