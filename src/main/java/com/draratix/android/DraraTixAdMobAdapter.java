package com.draratix.android;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

/**
 * Every AdMob entry point hands off to the single DraraTixAdMobController, so listeners and the
 * current Activity are shared by all adapter instances.
 */
@Keep
public final class DraraTixAdMobAdapter implements MediationRewardedVideoAdAdapter, OnContextChangedListener,
                                                 CustomEventInterstitial {

    private static final String TAG = "DraraTixAdMobAdapter";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final Context context, final MediationAdRequest mediationAdRequest, final String unused,
                           final MediationRewardedVideoAdListener mediationRewardedVideoAdListener, final Bundle serverParameters,
                           final Bundle mediationExtras) {
        // This adapter is passed along because the rewarded listener callbacks must name the
        // adapter instance that AdMob created.
        DraraTixAdMobController.getInstance().initialize(this, context, mediationAdRequest, unused, mediationRewardedVideoAdListener, serverParameters,
                mediationExtras);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadAd(final MediationAdRequest mediationAdRequest, final Bundle serverParameters, final Bundle mediationExtras) {
        DraraTixAdMobController.getInstance().loadAd(mediationAdRequest, serverParameters, mediationExtras);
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
        // Nothing to do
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
        DraraTixAdMobController.getInstance().showVideo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInitialized() {
        return DraraTixAdMobController.getInstance().isInitialized();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContextChanged(final Context context) {
        DraraTixAdMobController.getInstance().onContextChanged(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener customEventInterstitialListener,
                                      final String serverParameter, final MediationAdRequest mediationAdRequest, final Bundle customEventExtras) {
        DraraTixAdMobController.getInstance().requestInterstitialAd(context, customEventInterstitialListener, serverParameter, mediationAdRequest,
                customEventExtras);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showInterstitial() {
        DraraTixAdMobController.getInstance().showInterstitial();
    }

    /**
     * Used to configure optional user ID.
     */
    public static final class MediationExtrasBundleBuilder {

        /**
         * The key used to store a server side user ID in the Bundle.
         */
        static final String KEY_USER_ID = "userId";


        /**
         * Only read by build(); whatever is set here is written under KEY_USER_ID.
         */
        private String userId;

        /**
         * <p>Applications that can reward users for watching ads may have a server side user identifier that can also be provided to DraraTix.</p>
         *
         * @param userId the server side user ID.
         * @return the builder.
         */
        public MediationExtrasBundleBuilder setUserId(final String userId) {

            this.userId = userId;
            return this;
        }

        /**
         * Build the bundle.
         */
        public Bundle build() {

            final Bundle bundle = new Bundle();
            // The controller looks up this key in mediation or custom event extras and keeps the
            // value as the DraraTix user ID.
            bundle.putString(KEY_USER_ID, userId);
            return bundle;
        }
    }
}
