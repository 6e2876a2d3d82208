/*
 * Routes rewarded-video and interstitial mediation calls into one shared instance that starts the
 * ad SDK through DraraTixHelper, asks a lazily created DraraTixPresentation whether an ad can
 * show, and reports the answer to the stored listeners. Both ad kinds share the load flag, the
 * Activity reference, the presentation and the isRewarded flag, so the last show call decides
 * which listener receives the close and any reward. A rewarded flow must call the adapter-taking
 * initialize before loadAd or showVideo, and an interstitial flow must call requestInterstitialAd
 * before showInterstitial, because each show reads the Activity reference and listener those steps
 * set. Showing starts HyprMarketplaceAdapterActivity, whose results come back through
 * onOfferCompleted and onAdHide.
 */
package com.draratix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.DraraTixPresentation;
import com.draratix.android.sdk.api.data.Offer;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Singleton that forwards AdMob mediation calls to the DraraTix SDK.
 */
 @Keep
/*package*/  final class DraraTixAdMobController implements MediationRewardedVideoAdAdapter,
        DraraTixHelper.DraraTixListener, OnContextChangedListener, CustomEventInterstitial {

    /**
     * Created eagerly, so getInstance never returns null and every adapter call lands on this same
     * state.
     */
    private static final DraraTixAdMobController INSTANCE = new DraraTixAdMobController();

    /**
     * Passed to DraraTixHelper as the property ID every time the SDK is started.
     */
    private static final String PROPERTY_ID = "DraraTixAdMobAdapter";
    /**
     * The SharedPreferences file and key below hold the user ID between launches; getUserID and
     * setUserID both read and write this pair.
     */
    private static final String PREFS = "DRARATIX_PREFS";
    private static final String USER_ID = "DRARATIX_USER_ID";
    private static final String TAG = "DraraTixAdMobController";
    private static final String OFFER_CANCELLED_MESSAGE = "HyprMarketplace reported an incomplete viewing.";


    /**
     * Set only by the adapter-taking initialize once the context is an Activity; loadAd treats
     * null as not initialized, and isInitialized returns false while it is null.
     */
    private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
    private DraraTixAdMobAdapter rewardedAdapter;
    private DraraTixPresentation presentation;

    /**
     * Set true by showVideo and false by showInterstitial; onAdHide uses it to choose which
     * listener gets onAdClosed, and onOfferCompleted grants a reward only while it is true.
     */
    private boolean isRewarded = false;

    /**
     * One flag covers both rewarded loads and interstitial requests. While either is pending, new
     * loadAd calls return without any callback and requestInterstitialAd calls fail.
     */
    private boolean isLoading = false;

    /**
     * Weak, so the long-lived singleton does not keep an Activity alive; replaced by initialize,
     * requestInterstitialAd and onContextChanged, and read when showing and when reading or saving
     * the user ID.
     */
    private WeakReference<Activity> activityWeakReference;
    private CustomEventInterstitialListener mediationInterstitialListener;


    /**
     * Private, so INSTANCE is the only instance.
     */
    private DraraTixAdMobController() {}

    public static DraraTixAdMobController getInstance() {

        return INSTANCE;
    }

    /**
     * Initialize the controller.
     */
    public void initialize(final DraraTixAdMobAdapter draraTixAdMobAdapter,
                           final Context context, final MediationAdRequest mediationAdRequest,
                           final String unused,
                           final MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           final Bundle serverParameters, final Bundle mediationExtras) {

        // Stored before the context check so that even the failure callback can name the adapter.
        rewardedAdapter = draraTixAdMobAdapter;

        if (!isValidContext(context)) {

            mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        // isValidContext returned true only for an Activity, so this cast cannot fail.
        activityWeakReference = new WeakReference<>((Activity) context);

        // A missing "parameter" entry yields null, and the initialization fails.
        final String distId = getDistIdFromBundle(serverParameters);

        if (distId != null) {
            // A caller-supplied user ID is saved before the SDK starts, so getUserID inside
            // initialize finds it in preferences instead of generating a random one.
            if (mediationExtras != null && mediationExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
                setUserID(mediationExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
            }

            // Starts the SDK only if it is not already running; a later call reuses the running
            // helper, keeping the distributor ID it was first started with.
            initialize(context, distId);

            // Success needs both the helper reporting initialized and the listener stored above.
            if (isInitialized()) {
                mediationRewardedVideoAdListener.onInitializationSucceeded(rewardedAdapter);
            } else {
                mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        } else {
            mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final Context context, final MediationAdRequest mediationAdRequest, final String unused, final
    MediationRewardedVideoAdListener mediationRewardedVideoAdListener, final Bundle serverParameters, final Bundle mediationExtras) {

        // This overload has no adapter reference for the listener callbacks, so it only logs.
        // DraraTixAdMobAdapter calls the overload that takes the adapter.
        Log.e(TAG, "Please call initialize with adapter parameter.  This one is stubbed out.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadAd(final MediationAdRequest mediationAdRequest, final Bundle serverParameters, final Bundle mediationExtras) {
        if(!isLoading) {
            if(mediationRewardedVideoAdListener == null) {

                Log.e(TAG, "Rewarded Adapter not initialized");
                return;
            }

            // Set before the asynchronous check and cleared only inside its callback, so the flag
            // stays set until canShowAd answers.
            isLoading = true;
            if (mediationExtras != null && mediationExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
                setUserID(mediationExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
            }

            // canShowAd answers through a callback; true maps to onAdLoaded and false to
            // onAdFailedToLoad with ERROR_CODE_NO_FILL.
            getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {

                @Override
                public void onCanShowAd(final boolean canShow) {

                    if(canShow) {

                        mediationRewardedVideoAdListener.onAdLoaded(rewardedAdapter);
                    } else {

                        mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, AdRequest.ERROR_CODE_NO_FILL);
                    }

                    isLoading = false;
                }
            });
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Nothing to do;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showVideo() {
        final Activity activity = activityWeakReference.get();

        // If the Activity has been collected, the listener hears onAdClosed at once and nothing is
        // shown.
        if (activity == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
            return;
        }

        // Marked before the asynchronous check so that the later onAdHide and onOfferCompleted go
        // to the rewarded listener.
        isRewarded = true;

        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(final boolean canShow) {

                // When canShow is false no callback is sent, so the listener hears neither open
                // nor close.
                if(canShow) {

                    // Opened and started are reported before the hosting Activity launches, not
                    // once the video is on screen.
                    mediationRewardedVideoAdListener.onAdOpened(rewardedAdapter);
                    mediationRewardedVideoAdListener.onVideoStarted(rewardedAdapter);

                    activity.startActivity(new Intent(activity, HyprMarketplaceAdapterActivity.class));
                }
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInitialized() {
        // All three must hold: the helper exists, it reports initialized, and a rewarded listener
        // is stored; a setup that only requested interstitials therefore reports false.
        return DraraTixHelper.getInstance() != null && DraraTixHelper.getInstance().isInitialized() && mediationRewardedVideoAdListener != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContextChanged(final Context context) {

        // Null or non-Activity contexts are ignored, leaving the previous Activity reference in
        // place.
        if (isValidContext(context)) {
            activityWeakReference = new WeakReference<>((Activity) context);
        }
    }

    /**
     * Called by HyprMarketplaceAdapterActivity when it finishes; sends onAdClosed to whichever
     * listener the last show selected, and does nothing if that listener is null.
     */
    public void onAdHide() {
        if (isRewarded && mediationRewardedVideoAdListener != null) {
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
        } else if (!isRewarded && mediationInterstitialListener != null) {
            mediationInterstitialListener.onAdClosed();
        }
    }

    /**
     * Created on first use and reused afterwards; the hosting Activity calls this same method, so
     * it shows the presentation that canShowAd checked.
     */
    protected DraraTixPresentation getPresentation() {
        if (presentation == null) {
            presentation = new DraraTixPresentation();
        }
        return presentation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOfferCompleted(final Offer offer) {
        // Only a rewarded show grants a reward; the reward type and amount come straight from the
        // offer's reward text and quantity.
        if (isRewarded) {
            mediationRewardedVideoAdListener.onRewarded(rewardedAdapter, new RewardItem() {
                @Override
                public String getType() {
                    return offer.getRewardText();
                }

                @Override
                public int getAmount() {
                    return offer.getRewardQuantity();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOfferCancelled(final Offer offer) {
        // A cancelled offer only logs here; the close still reaches the listener through onAdHide
        // when the hosting Activity finishes.
        Log.d(TAG, OFFER_CANCELLED_MESSAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public void onNoContentAvailable() {
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public void onUserOptedOut() {
    }


    // User ID


    private String getUserID() {

        // Returns the stored ID, or creates, saves and returns a random UUID on first use; with no
        // Activity a fresh UUID is returned on each call and nothing is saved.
        String userID;
        if (activityWeakReference.get() == null) {

            userID = UUID.randomUUID().toString();
        } else {
            final SharedPreferences preferences = activityWeakReference.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            userID = preferences.getString(USER_ID, null);

            if (userID == null) {
                userID = UUID.randomUUID().toString();

                final SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putString(USER_ID, userID);
                preferencesEditor.apply();
            }
        }

        return userID;
    }

    private void setUserID(final String userID) {
        // Without an Activity nothing is saved; the running SDK is still updated below.
        final Activity activity = activityWeakReference == null ? null : activityWeakReference.get();
        final SharedPreferences preferences = activity == null ? null : activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With no preferences, existingId equals userID, so the save branch below is skipped and
        // preferences is never used while null.
        final String existingId = preferences == null ? userID : preferences.getString(USER_ID, null);

        // A changed ID is saved and pushed to the running SDK: stored "a" with new "b" writes "b"
        // and calls setUserId("b").
        if (!userID.equals(existingId)) {
            final SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putString(USER_ID, userID);
            preferencesEditor.apply();

            if (DraraTixHelper.getInstance() != null) {
                DraraTixHelper.getInstance().setUserId(userID);
            }
        }

        // Runs even when the stored value already matched, so an SDK started with a different ID
        // is brought in line; the equals check avoids a redundant setUserId.
        if (DraraTixHelper.getInstance() != null) {
            if (!DraraTixHelper.getInstance().getUserId().equals(userID)) {
                DraraTixHelper.getInstance().setUserId(userID);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, final String serverParameter,
                                      final MediationAdRequest mediationAdRequest, final Bundle customEventExtras) {

        // A pending load, a null server parameter or an invalid context fails the request.
        if (isLoading || serverParameter == null || (!isValidContext(context))) {
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // Claims the shared load flag, which is released only in the canShowAd callback below.
        isLoading = true;
        activityWeakReference = new WeakReference<>((Activity) context);

        if (customEventExtras != null && customEventExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
            setUserID(customEventExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
        }

        // Starts the SDK with the server parameter as distributor ID unless it is already running;
        // unlike the rewarded path, no isInitialized check follows before canShowAd.
        initialize(context, serverParameter);

        // Replaces any earlier interstitial listener, so only the latest request receives the
        // loaded, opened and closed callbacks.
        mediationInterstitialListener = customEventInterstitialListener;

        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {

            @Override
            public void onCanShowAd(final boolean canShow) {

                if (canShow) {

                    mediationInterstitialListener.onAdLoaded();
                } else {

                    mediationInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }

                isLoading = false;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showInterstitial() {
        final Activity activity = activityWeakReference.get();

        // If the Activity is gone, onAdClosed is reported at once and isRewarded keeps its
        // previous value.
        if (activity == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationInterstitialListener.onAdClosed();
            return;
        }

        // Makes onAdHide send the close to the interstitial listener instead of the rewarded one.
        isRewarded = false;

        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(final boolean canShow) {
                if (canShow) {

                    mediationInterstitialListener.onAdOpened();

                    activity.startActivity(new Intent(activity, HyprMarketplaceAdapterActivity.class));
                }
            }
        });
    }

    /**
     * Creates the helper only when none exists or it is not yet initialized, passing the fixed
     * property ID and the persisted or newly generated user ID.
     */
    private void initialize(final Context context, final String distributorID) {

        if (DraraTixHelper.getInstance() == null || !DraraTixHelper.getInstance().isInitialized()) {
            final String userId = getUserID();
            Log.d(TAG, "HyprMarketplace initializing with propertyID=" + PROPERTY_ID + ", distributorId=" + distributorID + " userId=" +
                    userId);

            DraraTixHelper.getInstance(context, distributorID, PROPERTY_ID, getUserID(), false);
        }

    }

    private String getDistIdFromBundle(final Bundle serverParameters) {
        // Callers treat the null returned for a missing entry as a failed request: initialize
        // reports onInitializationFailed.
        final String distributorId = serverParameters.getString("parameter");

        if (distributorId != null) {
            return distributorId;
        } else {
            Log.w(TAG, "HyprMarketplace requires the custom event in the AdMob setup to be your distributor id.");
            return null;
        }
    }

    /* DraraTix needs a non-null Activity context to load and show ads */
    private static boolean isValidContext(final Context context) {

        // Only an Activity passes; null and any other context log a warning and return false.
        if (context == null) {
            Log.w(TAG, "Context cannot be null.");
        } else if (context instanceof Activity) {

            return true;
        } else {
            Log.w(TAG, "Context is not an Activity. DraraTix requires an Activity context to load ads.");
        }

        return false;
    }

}
