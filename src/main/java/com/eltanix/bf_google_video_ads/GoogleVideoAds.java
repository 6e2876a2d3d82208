/*
 * Connects a native ad service to the rewarded video ad API. Native code calls preload, show,
 * isReady and cancelPreload with a handle, and each answer goes back through a static native
 * callback that carries the stored service pointer. enable creates the rewarded ad instance on the
 * UI thread, and later work on it runs in Runnables posted to the main handler, with shared fields
 * guarded by this object's monitor. A show is accepted only while no preload handle is valid, and
 * a preload only while no show handle is valid. The listener completes those handles when the SDK
 * reports a load, a failure or a close.
 */
package com.eltanix.bf_google_video_ads;

import android.app.Activity;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class GoogleVideoAds extends LifecycleListener
{
    // Ad state values passed to nativeSignalAdStateCallback
    public static final int VIDEO_AD_STATE_PRESENTING = 0;
    public static final int VIDEO_AD_STATE_DISMISSING = 1;
    public static final int VIDEO_AD_STATE_ON_CLICK = 2;

    /**
     * Handle of the pending show, passed back either by the checks in show's posted Runnable or by
     * onRewardedVideoAdClosed.
     */
    private NativeHandle m_showAdHandle = new NativeHandle();
    /**
     * Handle of the pending preload, passed back by the already-loaded shortcut, by cancelPreload,
     * or by the listener's load and failure callbacks.
     */
    private NativeHandle m_preloadAdHandle = new NativeHandle();
    /**
     * Opaque value handed unchanged to every native callback so native code can find its service.
     */
    private long m_nativeServicePtr = 0;
    /**
     * Reward fields are reset before each show, filled by onRewarded and sent with the show
     * callback when the ad closes.
     */
    private float m_rewardAmount = 0;
    private String m_rewardType = null;
    private boolean m_didReward = false;
    /**
     * Set by cancelPreload while the SDK load is still running; until that load reports back, new
     * preloads are queued in m_nextAdId instead of started.
     */
    private boolean m_canceled = false;
    /**
     * Ad unit of the last load request, compared by show, isReady and the preload shortcut;
     * cleared on cancel, load failure and close.
     */
    private String m_adId = null;
    private String m_nextAdId = null;
    private GoogleVideoAdsListener m_googleVideoAdsListener = new GoogleVideoAdsListener();
    private RewardedVideoAd m_rewardedVideoAd = null;

    /**
     * Registers for lifecycle events; dispose removes the registration.
     */
    public GoogleVideoAds(long nativeServicePtr)
    {
        m_nativeServicePtr = nativeServicePtr;
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }

    public void dispose()
    {
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    /**
     * Must have run before any posted show, preload or isReady Runnable, because those call
     * methods on m_rewardedVideoAd.
     */
    public void enable()
    {
        final Activity mainActivity = ApplicationContext.getMainActivityInstance();
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                synchronized (GoogleVideoAds.this)
                {
                    MobileAds.initialize(mainActivity);
                    m_rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mainActivity);
                    m_rewardedVideoAd.setRewardedVideoAdListener(m_googleVideoAdsListener);
                }
            }
        });
    }

    public synchronized void show(final long handle, final String adUnit)
    {
        // A show is rejected as REQUEST_IN_FLIGHT while a preload is pending or when the show
        // handle cannot be set.
        if (!m_preloadAdHandle.isValid() && m_showAdHandle.set(handle))
        {
            ApplicationContext.getMainHandlerInstance().post(new Runnable()
            {
                public void run()
                {
                    synchronized (GoogleVideoAds.this)
                    {
                        // Nothing loaded yet, so the show fails at once with AD_NOT_AVAILABLE.
                        if (!m_rewardedVideoAd.isLoaded())
                        {
                            nativeShowCallback(m_nativeServicePtr, m_showAdHandle.swap().get(), GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.AD_NOT_AVAILABLE, "GoogleVideoAds Service RewardedVideoAd is not ready."), 0, null);
                        }
                        else if (m_adId != null && m_adId.equals(adUnit))
                        {
                            // Clearing the reward state makes a close without onRewarded report
                            // USER_CANCELED with amount 0 and a null type.
                            m_didReward = false;
                            m_rewardAmount = 0;
                            m_rewardType = null;
                            m_rewardedVideoAd.show();
                        }
                        else
                        {
                            // If they preload one ad id, and call show on another
                            // ad id, we will fail the request.
                            nativeShowCallback(m_nativeServicePtr, m_showAdHandle.swap().get(), GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.AD_ID_MISMATCH), 0, null);
                        }
                    }
                }
            });
        }
        else
        {
            // The handle was never stored here, so it is returned directly.
            nativeShowCallback(m_nativeServicePtr, handle, GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.REQUEST_IN_FLIGHT), 0, null);
        }
    }

    /**
     * Runs on the main handler; completes at once if the same unit is already loaded, otherwise
     * starts a load whose result arrives through the listener.
     */
    private void preload(final String adUnit)
    {
        ApplicationContext.getMainHandlerInstance().post(new Runnable()
        {
            public void run()
            {
                synchronized (GoogleVideoAds.this)
                {
                    if (m_rewardedVideoAd.isLoaded() && m_adId != null && m_adId.equals(adUnit))
                    {
                        // If we ask to preload the same ad unit that is already
                        // loaded, then just pretend the preload completed successfully.
                        nativePreloadCallback(m_nativeServicePtr, m_preloadAdHandle.swap().get(), null);
                    }
                    else
                    {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Recorded before loadAd so that show and isReady compare against the unit
                        // that was requested.
                        m_adId = adUnit;
                        m_rewardedVideoAd.loadAd(m_adId, adRequest);
                    }
                }
            }
        });
    }


    public synchronized void preload(long handle, final String adUnit)
    {
        if (!m_showAdHandle.isValid() && m_preloadAdHandle.set(handle))
        {
            // An earlier, cancelled load has not reported back yet; this unit waits until
            // handleCancelledPreloadCallback starts it.
            if (true == m_canceled)
            {
                m_nextAdId = adUnit;
            }
            else
            {
                preload(adUnit);
            }
        }
        else
        {
            nativePreloadCallback(m_nativeServicePtr, handle, GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.REQUEST_IN_FLIGHT));
        }
    }

    /**
     * Uses no stored handle, so several checks can be outstanding, and it always reports a null
     * error. For example, with unit "A" loaded, isReady for "B" reports false.
     */
    public void isReady(final long handle, final String adUnit)
    {
        ApplicationContext.getMainHandlerInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (GoogleVideoAds.this)
                {
                    boolean isReady = (m_rewardedVideoAd.isLoaded() && m_adId != null && m_adId.equals(adUnit));
                    nativeIsReadyCallback(m_nativeServicePtr, handle, null, isReady);
                }
            }
        });
    }

    /**
     * Reports PRELOAD_CANCELED to native code at once and returns null, or returns a USAGE_ERROR
     * when no preload is pending; the SDK load keeps running and its result is absorbed through
     * m_canceled.
     */
    public synchronized PlatformError cancelPreload()
    {
        PlatformError err = null;
        if (m_preloadAdHandle.isValid())
        {
            // Clear our adId and any queued ad unit, and mark canceled as true.
            m_adId = null;
            m_nextAdId = null;
            m_canceled = true;
            nativePreloadCallback(m_nativeServicePtr, m_preloadAdHandle.swap().get(), GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.PRELOAD_CANCELED));
        }
        else
        {
            // We have no ad loading right now.
            err = GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.USAGE_ERROR, "No ad preloading to cancel");
        }
        return err;
    }

    /**
     * Called from the listener's load and failure callbacks, which already hold the monitor; it
     * ends the cancelled state and starts any preload queued meanwhile.
     */
    public synchronized void handleCancelledPreloadCallback()
    {
        m_canceled = false;
        if (m_nextAdId != null)
        {
            // The private preload only posts a Runnable, so m_nextAdId is cleared before that load
            // begins.
            preload(m_nextAdId);
            m_nextAdId = null;
        }
    }

    /**
     * Receives rewarded video events and turns them into native state signals and preload and show
     * callbacks.
     */
    private class GoogleVideoAdsListener implements RewardedVideoAdListener
    {
        public GoogleVideoAdsListener() {}

        public void onRewarded(RewardItem reward)
        {
            synchronized (GoogleVideoAds.this)
            {
                m_didReward = true;
                m_rewardAmount = reward.getAmount();
                m_rewardType = reward.getType();
            }
        }

        public void onRewardedVideoAdLeftApplication()
        {
            nativeSignalAdStateCallback(m_nativeServicePtr, GoogleVideoAds.VIDEO_AD_STATE_ON_CLICK, m_adId);
        }

        /**
         * The dismissing signal is sent before the show result. Clearing m_adId means the next
         * show needs a new preload.
         */
        public void onRewardedVideoAdClosed()
        {
            nativeSignalAdStateCallback(m_nativeServicePtr, GoogleVideoAds.VIDEO_AD_STATE_DISMISSING, m_adId);
            PlatformError error = null;
            synchronized (GoogleVideoAds.this)
            {
                if (!m_didReward)
                {
                    error = GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.USER_CANCELED);
                }
                m_adId = null;
            }
            nativeShowCallback(m_nativeServicePtr, m_showAdHandle.swap().get(), error, m_rewardAmount, m_rewardType);
        }

        public void onRewardedVideoStarted() {}

        /**
         * Returns an empty reason for codes other than the four listed.
         */
        private String getErrorReason(int errorCode)
        {
            String errorReason = "";
            switch (errorCode)
            {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
            }
            return errorReason;
        }

        public void onRewardedVideoAdFailedToLoad(int errorCode)
        {
            synchronized (GoogleVideoAds.this)
            {
                // Since the cancellation was already reported, this failure is consumed here and
                // any queued preload starts.
                if (true == m_canceled)
                {
                    // canceled is true means we wanted to cancel this, but the request
                    // was already in the process of finishing; the cancel was already
                    // reported, so this failure is not reported again.
                    handleCancelledPreloadCallback();
                    return;
                }
                m_adId = null;
            }
            // For ERROR_CODE_NO_FILL the message ends with "with reason: No fill", prefixed by
            // "Platform Error: ".
            PlatformError err = GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.PLATFORM_ERROR,"GoogleVideoAds Service Failed to load with error code: " + Integer.toString(errorCode) + " with reason: " + getErrorReason(errorCode));
            nativePreloadCallback(m_nativeServicePtr, m_preloadAdHandle.swap().get(), err);
        }

        public void onRewardedVideoAdLoaded()
        {
            synchronized (GoogleVideoAds.this)
            {
                if (true == m_canceled)
                {
                    // canceled is true means we wanted to cancel this, but the request
                    // was already in the process of finishing, so we have to turn this
                    // successful callback into a failure, as we are canceling.
                    handleCancelledPreloadCallback();
                    return;
                }
            }
            // A null error tells native code the preload succeeded.
            nativePreloadCallback(m_nativeServicePtr, m_preloadAdHandle.swap().get(), null);
        }

        public void onRewardedVideoAdOpened()
        {
            nativeSignalAdStateCallback(m_nativeServicePtr, GoogleVideoAds.VIDEO_AD_STATE_PRESENTING, m_adId);
        }

    }

    /**
     * All native callbacks are static and find the service through the pointer given as their
     * first argument.
     */
    private static native void nativeSignalAdStateCallback(long nativeServicePtr, int state, String adUnitId);
    private static native void nativeIsReadyCallback(long nativeServicePtr, long isReadyHandle, PlatformError error, boolean isready);
    private static native void nativePreloadCallback(long nativeServicePtr, long preloadHandle, PlatformError error);
    private static native void nativeShowCallback(long nativeServicePtr, long showHandle, PlatformError error, float rewardAmount, String rewardType);
}
