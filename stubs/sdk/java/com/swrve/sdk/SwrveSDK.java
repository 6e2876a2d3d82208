/*
 * Turns each call into a text record on the single instance's queue; sending moves the queue into
 * a static list instead of posting it to Swrve's servers as the SDK does.
 */
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;

import com.swrve.sdk.config.SwrveConfig;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Swrve SDK's static entry points: each acts on the process's one instance, which
 * createInstance makes if there is none yet. Push calls do nothing while no sender id is set.
 */
public class SwrveSDK extends SwrveSDKBase
{
	SwrveSDK(int appId, String apiKey, SwrveConfig config)
	{
		super(appId, apiKey, config);
	}
	
	public static synchronized void createInstance(Context context, int appId, String apiKey, SwrveConfig config)
	{
		if (instance == null)
		{
			instance = new SwrveSDK(appId, apiKey, config);
		}
	}
	
	public static SwrveConfig getConfig()
	{
		return instance.m_config;
	}
	
	public static void onCreate(Activity activity)
	{
		instance.startSession();
		if (instance.m_config.isAutoDownloadCampaignsAndResources())
		{
			instance.refresh();
		}
	}
	
	public static void onResume(Activity activity)
	{
		instance.startSession();
	}
	
	public static void onPause()
	{
		instance.m_sessionActive = false;
		instance.m_queue.add("session_end");
		instance.send();
	}
	
	public static void onDestroy(Activity activity)
	{
		instance.send();
	}
	
	public static void setRegistrationId(String registrationId)
	{
		if (instance.m_config.getSenderId() != null)
		{
			instance.m_queue.add("device_update push_token=" + registrationId);
		}
	}
	
	public static void sendPushEngagedEvent(Context context, String pushId)
	{
		if (instance.m_config.getSenderId() != null)
		{
			instance.m_queue.add("push_engaged " + pushId);
		}
	}
	
	public static void setResourcesListener(ISwrveResourcesListener listener)
	{
		instance.m_resourcesListener = listener;
	}
	
	public static void refreshCampaignsAndResources()
	{
		instance.refresh();
	}
	
	public static SwrveResourceManager getResourceManager()
	{
		return instance.m_resourceManager;
	}
	
	public static void event(String name)
	{
		instance.m_queue.add("event " + name);
	}
	
	public static void event(String name, Map<String, String> payload)
	{
		instance.m_queue.add("event " + name + " " + new TreeMap<String, String>(payload));
	}
	
	public static void purchase(String item, String currency, int cost, int quantity)
	{
		instance.m_queue.add("purchase " + item + " " + currency + " " + cost + " " + quantity);
	}
	
	public static void currencyGiven(String currency, double amount)
	{
		instance.m_queue.add("currency_given " + currency + " " + amount);
	}
	
	public static void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards)
	{
		instance.m_queue.add("iap " + productId + " " + quantity + " " + productPrice + " " + currency + " " + rewards);
	}
	
	public static void userUpdate(Map<String, String> attributes)
	{
		instance.m_queue.add("user " + new TreeMap<String, String>(attributes));
	}
	
	public static void sendQueuedEvents()
	{
		instance.send();
	}
}
