/*
 * Relays app and activity lifecycle events to the registered listeners and, for some events, to
 * native code. BFSEngineActivity calls the plain on* methods from its own callbacks. As an
 * ActivityLifecycleCallbacks, the class also counts started activities to find when the app
 * returns to the foreground or goes to the background, judged only by the main activity. The
 * listener list is copy-on-write, so each dispatch loops over a snapshot.
 */
package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleProvider implements Application.ActivityLifecycleCallbacks
{
	/**
	 * A new list replaces the old one, so a listener added during a dispatch is first called on
	 * the next dispatch. Adding the same listener twice makes it run twice per event.
	 */
	public void addLifecycleListener( ILifecycleListener listener )
	{
		List<ILifecycleListener> newList = new ArrayList<ILifecycleListener>( m_listeners );
		newList.add( listener );
		
		m_listeners = newList;
	}
	
	/**
	 * ArrayList.remove drops only the first matching entry, and removing an absent listener
	 * changes nothing.
	 */
	public void removeLifecycleListener( ILifecycleListener listener )
	{
		List<ILifecycleListener> newList = new ArrayList<ILifecycleListener>( m_listeners );
		newList.remove( listener );
		
		m_listeners = newList;
	}
	
    public void onApplicationLaunch()
    {
        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onApplicationLaunch();
        }
    }

    public void onActivityStart()
    {
        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onActivityStart();
        }
    }
    
    public void onActivityStop()
    {
        for ( ILifecycleListener listener : m_listeners )
        {
        	listener.onActivityStop();
        }
    }
    
    public void onActivityPause()
    {
        for ( ILifecycleListener listener : m_listeners )
        {
        	listener.onActivityPause();
        }
    }
    
    public void onActivityResume()
    {
        for ( ILifecycleListener listener : m_listeners )
        {
        	listener.onActivityResume( m_isInitialActivityLaunch );
        }
        
        // The flag is cleared only after the loop, so every listener in the first resume dispatch
        // sees true.
        m_isInitialActivityLaunch = false;
    }
    
    public void onActivityCreate()
    {
        for ( ILifecycleListener listener : m_listeners )
        {
        	listener.onActivityCreate();
        }
    }
    
    public void onActivityDestroy()
    {
        for ( ILifecycleListener listener : m_listeners )
        {
        	listener.onActivityDestroy();
        }
    }
    
    public void onActivityConfigurationChanged( Configuration newConfig )
    {
        for ( ILifecycleListener listener : m_listeners )
        {
        	listener.onActivityConfigurationChanged( newConfig );
        }
    }
    
    public void onActivityWindowFocusChanged( boolean hasFocus )
    {
        for ( ILifecycleListener listener : m_listeners )
        {
        	listener.onActivityWindowFocusChanged( hasFocus );
        } 
    }
    
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onActivityResult( requestCode, resultCode, data );
        }
    }
    
    /**
     * Native code is told before the Java listeners run.
     */
    public void onApplicationBecameActive()
    {
        nativeOnApplicationBecameActive();

        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onApplicationBecameActive();
        }
    }
    
    public void onApplicationResignedActive()
    {
        nativeOnApplicationResignedActive();

        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onApplicationResignedActive();
        }
    }
    
    public void onHandleUrl( Url url )
    {
        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onHandleUrl( url );
        }

        // Here the order is the reverse: the Java listeners run first, then native code.
        nativeOnHandleUrl( url );
    }
    
    public void onPushTokenReceived( String pushToken, String pushTokenType )
    {
        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onPushTokenReceived( pushToken, pushTokenType );
        }
    }

    public void onApplicationPause( boolean backPressed )
    {
        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onApplicationPause( backPressed );
        }
    }
    
    public void onHandleIntent( Intent intent )
    {
        for ( ILifecycleListener listener : m_listeners )
        {
            listener.onHandleIntent( intent );
        }
    }
    
    public void onBackPressed()
    {
    	for ( ILifecycleListener listener : m_listeners )
        {
            listener.onBackPressed();
        }
    }

	@Override
	public void onActivityCreated( Activity activity, Bundle savedInstanceState )
	{
	}

	@Override
	public void onActivityStarted( Activity activity )
	{
		// Counts every started activity, not just the main one.
		m_activeActivityCount++;
		
		if ( activity == ApplicationContext.getMainActivityInstance() )
		{
        	// For example, on the first launch the count becomes 1, but the initial-launch flag
        	// blocks this, so launch is handled on resume instead. After everything has stopped,
        	// the main activity starting again moves the count from 0 to 1 and marks the pending
        	// became-active event. If another activity is still started, the count is 2 and
        	// nothing is marked.
        	if ( m_activeActivityCount == 1 && !m_isInitialApplicationLaunch )
        	{
        		m_shouldInvokeBecameActive = true;
        	}
		}
	}

	@Override
	public void onActivityResumed( Activity activity )
	{
    	if ( activity == ApplicationContext.getMainActivityInstance() )
    	{
        	if ( m_isInitialApplicationLaunch )
        	{
        		// On the first main-activity resume, only native launch is signalled; listeners
        		// get no became-active event.
        		nativeOnApplicationLaunch();
        		m_isInitialApplicationLaunch = false;
        	}
        	else
        	{
        		// The event is sent once per return to the foreground because the flag is reset
        		// right after it fires.
        		if ( m_shouldInvokeBecameActive )
        		{
        			onApplicationBecameActive();
        			m_shouldInvokeBecameActive = false;
        		}
        	}
    	}
	}

	@Override
	public void onActivityPaused( Activity activity )
	{
	}

	@Override
	public void onActivityStopped( Activity activity )
	{
		m_activeActivityCount--;
		// Resigning needs both the count to reach zero and the last stopped activity to be the
		// main one, so if another activity stops last, no event is sent.
		if ( m_activeActivityCount == 0 && activity == ApplicationContext.getMainActivityInstance() )
		{
			onApplicationResignedActive();
		}
	}

	@Override
	public void onActivitySaveInstanceState( Activity activity, Bundle outState )
	{
	}

	@Override
	public void onActivityDestroyed( Activity activity )
	{
	}
	
	
	private boolean m_isInitialActivityLaunch = true;
	/**
	 * Activities started but not yet stopped.
	 */
	private int m_activeActivityCount = 0;
	/**
	 * Set in onActivityStarted and used up in onActivityResumed.
	 */
	private boolean m_shouldInvokeBecameActive = false;
	/**
	 * Stays true until the main activity is first resumed.
	 */
	private boolean m_isInitialApplicationLaunch = true;

    /**
     * Swapped for a new list on each change and never changed in place.
     */
    private List<ILifecycleListener> m_listeners = new ArrayList<ILifecycleListener>();
    
    /**
     * These are implemented in native code and called from the dispatch methods above.
     */
    private static native void nativeOnApplicationLaunch();
    private static native void nativeOnApplicationBecameActive();
    private static native void nativeOnApplicationResignedActive();
    private static native void nativeOnHandleUrl( Url url );
}
