package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ads SDK's publisher ad request: the extras bundle of each mediation adapter and
 * the child-directed tag, which the request sends as targeting under "childDirected".
 */
public class PublisherAdRequest
{
	private final Map<Class<?>, Bundle> m_networkExtras;
	private final boolean m_childDirected;
	
	private PublisherAdRequest(Builder builder)
	{
		m_networkExtras = builder.m_networkExtras;
		m_childDirected = builder.m_childDirected;
	}
	
	/**
	 * @return what the request tells the server for one adapter's network: its extras and the tag.
	 */
	public Bundle getTargeting(Class<?> adapterClass)
	{
		Bundle targeting = new Bundle();
		if (m_networkExtras.containsKey(adapterClass)) targeting.putAll(m_networkExtras.get(adapterClass));
		targeting.putString("childDirected", String.valueOf(m_childDirected));
		return targeting;
	}
	
	public static final class Builder
	{
		private final Map<Class<?>, Bundle> m_networkExtras = new HashMap<Class<?>, Bundle>();
		private boolean m_childDirected = false;
		
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
		{
			m_networkExtras.put(adapterClass, networkExtras);
			return this;
		}
		
		public Builder tagForChildDirectedTreatment(boolean childDirected)
		{
			m_childDirected = childDirected;
			return this;
		}
		
		public PublisherAdRequest build()
		{
			return new PublisherAdRequest(this);
		}
	}
}
