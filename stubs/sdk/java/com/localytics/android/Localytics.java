package com.localytics.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Localytics SDK: queues sessions, events, screens and profile changes as its
 * server would receive them, events carrying the custom dimensions set; upload moves the queue to
 * the server's received list. The listener hears of an opened session on the main thread.
 */
public final class Localytics
{
	/** The stand-in server: every record it has received, oldest first. */
	public static final List<String> received = new ArrayList<String>();
	
	/** The SDK's state in this process. */
	private static Localytics m_sdk = new Localytics();
	
	private final List<String> m_queue = new ArrayList<String>();
	private final String[] m_dimensions = new String[20];
	private Context m_context = null;
	private String m_appKey = null;
	private boolean m_loggingEnabled = false;
	private AnalyticsListener m_listener = null;
	private boolean m_sessionOpen = false;
	
	public static synchronized void integrate(Context context, String appKey)
	{
		m_sdk.m_context = context;
		m_sdk.m_appKey = appKey;
	}
	
	public static synchronized void setLoggingEnabled(boolean enabled)
	{
		m_sdk.m_loggingEnabled = enabled;
	}
	
	public static synchronized void setAnalyticsListener(AnalyticsListener listener)
	{
		m_sdk.m_listener = listener;
	}
	
	public static synchronized void openSession()
	{
		if (m_sdk.m_sessionOpen)
		{
			return;
		}
		m_sdk.m_sessionOpen = true;
		SharedPreferences preferences = m_sdk.m_context.getSharedPreferences("localytics", Context.MODE_PRIVATE);
		String versionKey = m_sdk.m_appKey + " ";
		try
		{
			versionKey += m_sdk.m_context.getPackageManager().getPackageInfo(m_sdk.m_context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
		}
		final boolean firstEver = !preferences.contains(m_sdk.m_appKey);
		final boolean firstThisVersion = !preferences.contains(versionKey);
		preferences.edit().putBoolean(m_sdk.m_appKey, true).putBoolean(versionKey, true).apply();
		queue("open " + m_sdk.m_appKey);
		final AnalyticsListener listener = m_sdk.m_listener;
		if (listener != null)
		{
			new Handler(m_sdk.m_context.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					// isResumingPreviousSession is always false in this stub. Localytics reports
					// true when a session reopens within its session timeout.
					listener.localyticsSessionWillOpen(firstEver, firstThisVersion, false);
				}
			});
		}
	}
	
	public static synchronized void upload()
	{
		received.addAll(m_sdk.m_queue);
		m_sdk.m_queue.clear();
	}
	
	public static synchronized void setCustomerId(String customerId)
	{
		queue("customer " + customerId);
	}
	
	public static synchronized void setProfileAttribute(String name, String value)
	{
		queue("profile " + name + "=" + value);
	}
	
	public static synchronized void deleteProfileAttribute(String name)
	{
		queue("profile delete " + name);
	}
	
	public static synchronized void tagEvent(String name, Map<String, String> attributes, long customerValueIncrease)
	{
		queue("event " + name + " " + new TreeMap<String, String>(attributes) + " " + customerValueIncrease + " " + dimensions());
	}
	
	public static synchronized void tagScreen(String name)
	{
		queue("screen " + name + " " + dimensions());
	}
	
	public static synchronized void setCustomDimension(int dimension, String value)
	{
		m_sdk.m_dimensions[dimension] = value;
	}
	
	public static synchronized void onNewIntent(Activity activity, Intent intent)
	{
		queue("intent " + intent.toUri(0));
	}
	
	public static synchronized void onActivityResume(Activity activity)
	{
		openSession();
	}
	
	public static synchronized void onActivityPause(Activity activity)
	{
		if (m_sdk.m_sessionOpen)
		{
			m_sdk.m_sessionOpen = false;
			queue("close");
			upload();
		}
	}
	
	private static String dimensions()
	{
		int count = m_sdk.m_dimensions.length;
		while (count > 0 && m_sdk.m_dimensions[count - 1] == null) count--;
		return Arrays.toString(Arrays.copyOf(m_sdk.m_dimensions, count));
	}
	
	private static void queue(String record)
	{
		if (m_sdk.m_loggingEnabled)
		{
			Log.d("Localytics", record);
		}
		m_sdk.m_queue.add(record);
	}
}
