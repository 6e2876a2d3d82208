/*
 * Bridges the app's lifecycle callbacks and analytics calls to the Localytics SDK. makeInstance
 * registers the new object with the application's lifecycle provider. startSession then
 * integrates, makes this object the analytics listener, opens a session, uploads and sets
 * m_sessionStarted. The intent, pause and resume hooks forward to Localytics only after that flag
 * is set. Custom dimensions given earlier wait in m_customDimensions until the session-will-open
 * callback passes them on. The methods from startSession onward are synchronized on the instance,
 * as is the resume handler; the pause and intent hooks are not.
 */
package com.eltanix.bf_localytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.localytics.android.AnalyticsListener;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public final class BFLocalytics extends LifecycleListener implements AnalyticsListener
{
	private String m_apiKey = null;
    private boolean m_loggingEnabled = false;
    /**
     * Set only after every call in startSession succeeds; if one throws, it stays false and the
     * lifecycle hooks keep doing nothing.
     */
    private boolean m_sessionStarted = false;
    /**
     * Holds the array from the last setCustomDimensions call made before the session started; a
     * later call replaces it.
     */
    private String[] m_customDimensions = null;
	 
    /**
     * Slot count that setCustomDimensions fills: indexes past the given array, up to 19, are set
     * to null.
     */
    private final int MAX_CUSTOM_DIMENSIONS = 20;
    
	private BFLocalytics(String apiKey, boolean loggingEnabled, LifecycleProvider lifeCycleProvider)
	{
		// Registration happens here, so each instance receives lifecycle callbacks even before
		// startSession runs.
		lifeCycleProvider.addLifecycleListener(this); 
		m_apiKey = apiKey;
        m_loggingEnabled = loggingEnabled;
	}
	
	public static BFLocalytics makeInstance(String apiKey, boolean loggingEnabled)
	{
		return new BFLocalytics(apiKey, loggingEnabled, ApplicationContext.getLifecycleProvider());
	}
	
	@Override
	public void onHandleIntent(Intent intent)
	{
        if( m_sessionStarted )
        {
		    Activity activity = ApplicationContext.getMainActivityInstance();
            Localytics.onNewIntent(activity,intent);
        }
	}
	
	@Override
	public void onActivityPause()
	{	
		try 
		{
            if( m_sessionStarted )
            {
		        Activity activity = ApplicationContext.getMainActivityInstance();
			    Localytics.onActivityPause(activity);
            }
		} 
		catch (Exception e) 
		{
			BFSDebug.e("Localytics.onActivityPause:", e);
		} 
	}
	
	@Override
	public void onActivityResume(boolean isInitialLaunch)
	{		
		synchronized(BFLocalytics.this)
		{
			try
			{
                if( m_sessionStarted )
                {
		            Activity activity = ApplicationContext.getMainActivityInstance();
					Localytics.onActivityResume(activity);
                }
			}
			catch (Exception e) 
			{
				BFSDebug.e("Localytics.onActivityResume:", e);
			}
		}
	}

    /**
     * Runs as the listener registered in startSession and hands any queued dimensions to
     * setCustomDimensions, then drops the queue.
     */
    public void localyticsSessionWillOpen(boolean isFirstTimeUserEver,boolean isFirstTimeUserThisVersion,boolean isResumingPreviousSession)
    {
        if( m_customDimensions != null )
        {
            setCustomDimensions( m_customDimensions );
            m_customDimensions = null;
        }
    }

    public void localyticsSessionDidOpen(boolean isFirstTimeUserEver,boolean isFirstTimeUserThisVersion,boolean isResumingPreviousSession) {}

    public void localyticsSessionWillClose() {}

    public void localyticsDidTagEvent(String event, Map<String,String> attributes, long customerValueIncrease) {}

    public synchronized void startSession()
	{
		try 
		{
			// Integrate Localytics with the application
			Context context = ApplicationContext.getMainApplicationInstance();
			Localytics.integrate(context, m_apiKey);

            // Start the Localytics session
            Localytics.setLoggingEnabled(m_loggingEnabled);
            Localytics.setAnalyticsListener(this);
            Localytics.openSession();
            Localytics.upload();
            m_sessionStarted = true;
		} 
		catch (Exception e) 
		{
			BFSDebug.e("Localytics.startSession:", e);
		}	
	}

    public synchronized void flushEvents()
    {
        Localytics.upload();
	}

    public synchronized void associateUserId(String userId)
    {
        Localytics.setCustomerId(userId);
    }

	/**
	 * Keys and values are paired by index, so values needs at least keys.length entries; with no
	 * try/catch here, a shorter array throws to the caller.
	 */
	public synchronized void associateUserInformation(String[] keys,String[] values)
	{
        for(int scan=0;scan<keys.length;scan++)
        {
            Localytics.setProfileAttribute(keys[scan],values[scan]);
        }
	}

    public synchronized void disassociateUserInformation(String[] keys)
    {
        for(int scan=0;scan<keys.length;scan++)
        {
            Localytics.deleteProfileAttribute(keys[scan]);
        }
    }

	public synchronized void sendEvent(String name, String[] attribute_keys, String[] attribute_values, long revenueValue)
	{
        try 
		{
            Map<String,String> attributes = new HashMap<String,String>();
            // A repeated key keeps its last value; a values array shorter than keys throws inside
            // the try, so the event is only logged and never tagged.
            for(int i=0;i<attribute_keys.length;i++)
                attributes.put(attribute_keys[i],attribute_values[i]);
 
            Localytics.tagEvent(name, attributes, revenueValue);
		} 
		catch (Exception e) 
		{
			BFSDebug.e("Localytics.tagEvent:", e);
		} 
	}

	public synchronized void tagScreen(String screen)
	{
		try 
		{
			Localytics.tagScreen(screen);
		} 
		catch (Exception ex) 
		{
			BFSDebug.e("Localytics.tagScreen exception:", ex);	
		}			
	}
	    
    public synchronized void setCustomDimensions(String[] customDimensions)
    {
        // Before the session starts, nothing reaches Localytics; the array is kept for
        // localyticsSessionWillOpen.
        if( m_sessionStarted == false )
        {
            m_customDimensions = customDimensions;
            return;
        }

        int scan;
        for (scan = 0; scan < customDimensions.length; scan++) 
        {
            Localytics.setCustomDimension(scan, customDimensions[scan]);
        }

        // Example: three dimensions set slots 0 to 2, and this loop clears slots 3 to 19; with 20
        // or more, it does not run.
        for (; scan < MAX_CUSTOM_DIMENSIONS; scan++) 
        {
            Localytics.setCustomDimension(scan, null);
        }
                
        return;
    }

}
