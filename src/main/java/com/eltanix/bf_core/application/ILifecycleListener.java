package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Callbacks fanned out by LifecycleProvider; onApplicationLaunch fires only from the splash path
 * of BFSEngineActivity.
 */
public interface ILifecycleListener
{
    void onApplicationLaunch();
    void onApplicationPause( boolean backPressed );

    /* Called only when the first activity starts, at which point the application is now visible/active. */
    void onApplicationBecameActive();

    /* Called only when the last activity stops, at which point the application is now backgrounded. */
    void onApplicationResignedActive();

    void onActivityStart();
    void onActivityStop();
    void onActivityPause();
    /**
     * firstLaunch is true only for the first resume the provider forwards in this process.
     */
    void onActivityResume( boolean firstLaunch );
    void onActivityCreate();
    void onActivityDestroy();
    void onActivityConfigurationChanged( Configuration newConfig );
    void onActivityWindowFocusChanged( boolean hasFocus );
    void onActivityResult( int requestCode, int resultCode, Intent data );
    void onHandleUrl( Url url );
    void onHandleIntent( Intent intent );
    void onBackPressed();
    
    void onPushTokenReceived( String pushToken, String pushTokenType );
}
