package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the Kochava tracker: sends the install, events and identity links to the stand-in
 * server as they come; the device id is made once per device and kept in its preferences.
 */
public final class Tracker
{
	/** The stand-in server: every record it has received, oldest first. */
	public static final List<String> received = new ArrayList<String>();
	
	private static String m_deviceId = null;
	
	public static final class Configuration
	{
		private final Context m_context;
		private String m_appGuid = null;
		private IdentityLink m_identityLink = new IdentityLink();
		
		public Configuration(Context context)
		{
			m_context = context;
		}
		
		public Configuration setAppGuid(String appGuid)
		{
			m_appGuid = appGuid;
			return this;
		}
		
		public Configuration setLogLevel(int logLevel)
		{
			return this;
		}
		
		public Configuration setIdentityLink(IdentityLink identityLink)
		{
			m_identityLink = identityLink;
			return this;
		}
	}
	
	public static final class IdentityLink
	{
		private final Map<String, String> m_links = new TreeMap<String, String>();
		
		public IdentityLink add(Map<String, String> links)
		{
			m_links.putAll(links);
			return this;
		}
	}
	
	public static synchronized void configure(Configuration configuration)
	{
		SharedPreferences preferences = configuration.m_context.getSharedPreferences("kochava", Context.MODE_PRIVATE);
		m_deviceId = preferences.getString("device_id", null);
		if (m_deviceId == null)
		{
			m_deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("device_id", m_deviceId).apply();
		}
		received.add("install " + configuration.m_appGuid + " " + m_deviceId + " " + configuration.m_identityLink.m_links);
	}
	
	public static synchronized void sendEvent(String name, String data)
	{
		received.add("event " + name + " " + data);
	}
	
	public static synchronized void setIdentityLink(IdentityLink identityLink)
	{
		received.add("identityLink " + identityLink.m_links);
	}
	
	public static synchronized String getDeviceId()
	{
		return m_deviceId;
	}
}
