package com.swrve.sdk;

import android.os.Handler;
import android.os.Looper;

import com.swrve.sdk.config.SwrveConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Swrve SDK's core: the one instance of the process, which queues a user's
 * sessions, events and updates until they are sent and downloads resources on the main thread
 * (one download at a time), and the stand-in server (what it has received and the resources it
 * serves, which a test sets).
 */
public class SwrveSDKBase
{
	/** The stand-in server: every record it has received, oldest first. */
	public static final List<String> received = new ArrayList<String>();
	/** The stand-in server's resources: resource id to attributes. */
	public static final Map<String, Map<String, String>> resources = new HashMap<String, Map<String, String>>();
	
	protected static SwrveSDKBase instance = null;
	
	final SwrveConfig m_config;
	final String m_userId;
	final List<String> m_queue = new ArrayList<String>();
	final SwrveResourceManager m_resourceManager = new SwrveResourceManager();
	ISwrveResourcesListener m_resourcesListener = null;
	boolean m_sessionActive = false;
	boolean m_downloading = false;
	
	SwrveSDKBase(int appId, String apiKey, SwrveConfig config)
	{
		m_config = config;
		m_userId = config.getUserId() != null ? config.getUserId() : UUID.randomUUID().toString();
		m_queue.add("app " + appId + " " + apiKey + " user " + m_userId);
	}
	
	void startSession()
	{
		if (!m_sessionActive)
		{
			m_sessionActive = true;
			m_queue.add("session_start");
		}
	}
	
	void refresh()
	{
		if (m_downloading)
		{
			return;
		}
		m_downloading = true;
		final Map<String, Map<String, String>> downloaded = new HashMap<String, Map<String, String>>(resources);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				m_downloading = false;
				m_resourceManager.m_resources.clear();
				m_resourceManager.m_resources.putAll(downloaded);
				if (m_resourcesListener != null)
				{
					m_resourcesListener.onResourcesUpdated();
				}
			}
		});
	}
	
	void send()
	{
		received.addAll(m_queue);
		m_queue.clear();
	}
}
