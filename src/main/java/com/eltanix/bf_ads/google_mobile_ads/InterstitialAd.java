/*
 * Wraps a native interstitial handle, supplied at construction, around a Google Mobile Ads
 * publisher interstitial. The native side calls createInterstitial to build and start loading an
 * ad, then showInterstitial to display it. Results come back through nativeInterstitialSignal as a
 * signal code plus an optional PlatformError. The ad object and its listener are created on the
 * caller's thread, but loading and showing run as Runnables posted to the main handler. The
 * methods and callbacks that touch this state synchronize on this instance, and activity
 * destruction or a new createInterstitial releases the current ad.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class InterstitialAd extends LifecycleListener
{
    // Error code for failures reported by the ad platform
    static public final int INTERSTITIAL_PLATFORM_ERROR = 3;
    
    // Signals
    static public final int INTERSITIAL_SIGNAL_AD_LOADED = 1;
    static public final int INTERSITIAL_SIGNAL_AD_OPENED = 2;
    static public final int INTERSITIAL_SIGNAL_AD_CLOSED = 3;
    static public final int INTERSITIAL_SIGNAL_AD_LEFT_APPLICATION = 4;
    static public final int INTERSITIAL_SIGNAL_ERROR = 5;
    
    // Listener attached to m_interstitial
    private _AdListener m_adListener = null;
    private PublisherInterstitialAd m_interstitial = null;
    /**
     * Handle passed back with every native signal; signals fired after dispose carry whatever
     * value it holds then, which is zero.
     */
    private long m_nativeInterstitialPtr = 0;
    
    /**
     * These codes, plus INTERSTITIAL_PLATFORM_ERROR (3), index m_errorMessages, so their values
     * must stay 0 to 3 in this order.
     */
    static final public int INTERSTITIAL_RESPONSE_SUCCESS = 0;
    static final public int INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID = 1;
    static final public int INTERSTITIAL_RESPONSE_INTERNAL_ERROR = 2;
    
    /**
     * Splitting on "/" gives four entries, "OK" at index 0 through "Platform Error" at index 3,
     * matching the error-code constants.
     */
    private final String[] m_errorMessages = ("OK/Interstitial not valid/Internal Error/Platform Error").split("/");
    
    private PlatformError createPlatformError(int _errorCode)
    {
        return new PlatformError("ads",m_errorMessages[_errorCode],_errorCode);
    }
    
    private PlatformError createPlatformError(int _errorCode, String _extraInfo)
    {
        // For example, createPlatformError(2, "Main activity is not valid.") yields the message
        // "Internal Error: Main activity is not valid." with code 2. Any code outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        return new PlatformError("ads",m_errorMessages[_errorCode]+": "+_extraInfo,_errorCode);
    }
    
    private InterstitialAd(long _interstitialPtr)
    {
        m_nativeInterstitialPtr = _interstitialPtr;
        // Registration lets onActivityDestroy release the ad; it lasts until dispose removes it.
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }
       
    private synchronized void releaseInterstitial()
    {
        if(m_interstitial!=null)
        {
            // Invalidating first means load callbacks that the released ad still delivers are
            // dropped, so no AD_LOADED or load error is reported for an ad no longer tracked.
            m_adListener.invalidate();
            m_interstitial = null;
            m_adListener = null;
        }
    }
    
    // ==== Native Callback
    
    public synchronized void dispose()
    {
        // Zeroing under the monitor means later signals carry 0 instead of the old handle; the ad
        // itself is not released here.
        m_nativeInterstitialPtr = 0;
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }
    
    public synchronized boolean isInterstitialValid()
    {
        // True as soon as createInterstitial finds an activity, before loading finishes, so it
        // does not mean the ad can be shown yet.
        return m_interstitial!=null;
    }
    
    public synchronized void createInterstitial(final String[] _targetingParamsKeys, final String[] _targetingParamValues, final String _adUnitId, final boolean _URLTargetsChildren)
    {
        // Discards any earlier ad before creating a new one, so at most one ad is tracked at a
        // time.
        releaseInterstitial();
        
        Activity activity = ApplicationContext.getMainActivityInstance();
        
        // With no activity nothing is created, m_interstitial stays null, and only an Internal
        // Error signal is sent.
        if(activity==null)
        {
            // Signal error
            nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_ERROR,createPlatformError(INTERSTITIAL_RESPONSE_INTERNAL_ERROR,"Main activity is not valid."));
        }
        else
        {
            // Create the interstitial and attach the listener.
            m_interstitial = new PublisherInterstitialAd(activity);
            
            m_adListener = new _AdListener();
            m_interstitial.setAdListener(m_adListener);
            m_interstitial.setAdUnitId(_adUnitId);

            // Create the request
            Handler mainHandler = ApplicationContext.getMainHandlerInstance();
            // The request is built and loaded later on the main thread, so this method returns
            // before loading starts; the outcome arrives only through listener signals.
            mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized(InterstitialAd.this)
                            {
                                // Re-checked because onActivityDestroy may release the ad between
                                // posting and running; in that case a not-valid error is sent
                                // instead of loading.
                                if(InterstitialAd.this.m_interstitial!=null)
                                {
                                    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                                   
                                    // Keys and values are turned into extras; a null bundle means
                                    // the request is sent without network extras.
                                    Bundle bundle = Extras.createBundle(Extras.createTargetingParamsEntries(_targetingParamsKeys,_targetingParamValues));
                                    if(bundle!=null)
                                    {
                                        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                                    }
                                    
                                    builder.tagForChildDirectedTreatment(_URLTargetsChildren);
                                    
                                    InterstitialAd.this.m_interstitial.loadAd(builder.build());
                                }
                                else
                                {
                                    // Signal error
                                    nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_ERROR,createPlatformError(INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID,"Interstitial not valid, activity may have been destroyed."));
                                }
                            }
                        }
                    });
        }
    }
    
    /**
     * Not synchronized itself: every check happens inside the posted Runnable, under the monitor,
     * at the moment it runs on the main thread.
     */
    public void showInterstitial()
    {
        Handler mainHandler = ApplicationContext.getMainHandlerInstance();
        mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized(InterstitialAd.this)
                        {
                            // Each call ends in exactly one outcome: a not-valid error if the ad
                            // was released, an internal error if loading has not finished, or
                            // otherwise the ad is shown.
                            if(InterstitialAd.this.m_interstitial==null)
                            {
                                // Signal error
                                nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_ERROR,createPlatformError(INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, "Interstitial not valid, activity may have been destroyed."));
                            }
                            else if(!InterstitialAd.this.m_interstitial.isLoaded())
                            {
                                // Signal error
                                nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_ERROR,createPlatformError(INTERSTITIAL_RESPONSE_INTERNAL_ERROR,"Interstitial not loaded. Cannot show interstitial."));
                            }
                            else
                            {
                                InterstitialAd.this.m_interstitial.show();
                            }
                        }
                    }
                });
    }
    
    private class _AdListener extends AdListener
    {
        /**
         * Read and written under the outer instance's monitor. Once false it is never set back,
         * because each createInterstitial makes a new listener.
         */
        private boolean m_valid = true;
        
        public void invalidate()
        {
            synchronized(InterstitialAd.this)
            {
                m_valid=false;
            }
        }
        
        @Override
        public void onAdLoaded()
        {
            synchronized(InterstitialAd.this)
            {
                // Only the load and load-failure callbacks check m_valid; the opened, closed and
                // left-application callbacks below forward their signals regardless.
                if(this.m_valid)
                {
                    nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_AD_LOADED,null);
                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            synchronized(InterstitialAd.this)
            {
                if(this.m_valid)
                {
                    // The SDK's errorCode appears only in the text, while the PlatformError
                    // carries code 3. The message reads "Platform Error: Failed to cache add with
                    // code " followed by that number.
                    nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_ERROR,createPlatformError(INTERSTITIAL_PLATFORM_ERROR,"Failed to cache add with code "+Integer.toString(errorCode)));
                }
            }
        }

        @Override
        public void onAdOpened()
        {
            synchronized(InterstitialAd.this)
            {
                nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_AD_OPENED,null);
            }
        }

        @Override
        public void onAdClosed()
        {
            synchronized(InterstitialAd.this)
            {
                nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_AD_CLOSED,null);
            }
        }

        @Override
        public void onAdLeftApplication()
        {
            synchronized(InterstitialAd.this)
            {
                nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_AD_LEFT_APPLICATION,null);
            }
        }
    }
    
    // Lifecycle
    @Override
    public synchronized void onActivityDestroy()
    {
        // Sent only while an interstitial is still loading, and before it is released.
        if(m_interstitial!=null && !m_interstitial.isLoaded())
        {
            nativeInterstitialSignal(m_nativeInterstitialPtr,INTERSITIAL_SIGNAL_ERROR,createPlatformError(INTERSTITIAL_RESPONSE_INTERNAL_ERROR,"Activity destroyed while waiting on an interstitial to cache."));
        }
        // After release, isInterstitialValid returns false and showInterstitial reports not valid
        // until createInterstitial runs again.
        releaseInterstitial();
    }
    
    // ====== Native Methods =======
    private native void nativeInterstitialSignal(long _interstitialPtr, int _signal, PlatformError _error);
}
