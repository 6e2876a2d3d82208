/*
 * Gives an empty body for every ILifecycleListener callback, so a listener can extend this class
 * and override only the events it cares about before registering with LifecycleProvider.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

public class LifecycleListener implements ILifecycleListener
{
	public void onApplicationLaunch() { }
	public void onApplicationPause( boolean backPressed ) { }
	public void onApplicationBecameActive() { }
	public void onApplicationResignedActive() { }
    public void onActivityStart() { }
    public void onActivityStop() { }
    public void onActivityPause() { }
    /**
     * LifecycleProvider passes true only on its first resume dispatch and false on every later
     * one.
     */
    public void onActivityResume( boolean firstLaunch ) { }
    public void onActivityCreate() { }
    public void onActivityDestroy() { }
    public void onActivityConfigurationChanged( Configuration newConfig ) { }
    public void onActivityWindowFocusChanged( boolean hasFocus ) { }
    public void onActivityResult( int requestCode, int resultCode, Intent data ) { }
    public void onHandleUrl( Url url ) { }
    public void onPushTokenReceived( String pushToken, String pushTokenType ) { }
    public void onHandleIntent( Intent intent ) { }
    public void onBackPressed() { }
}
