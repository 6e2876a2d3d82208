package com.draratix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;

/**
 * Hosts the DraraTix presentation. It receives offer results as a DraraTixListener and forwards them
 * to the controller.
 */
public class HyprMarketplaceAdapterActivity extends Activity implements DraraTixHelper.DraraTixListener {

    private static final String TAG = "HMAdapterActivity";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Shown only on first creation. When the Activity is recreated with saved state, the
        // presentation is not shown again.
        if (savedInstanceState == null) {
            DraraTixAdMobController.getInstance().getPresentation().show(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOfferCompleted(final Offer offer) {
        DraraTixAdMobController.getInstance().onOfferCompleted(offer);
        // finish() leads to onDestroy, which reports the close after any reward has been sent.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOfferCancelled(final Offer offer) {
        DraraTixAdMobController.getInstance().onOfferCancelled(offer);
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {

        // Reporting the close here means it always follows the completed or cancelled callback,
        // however the Activity ends; an Activity destroyed to be recreated, as on a configuration
        // change, has not ended.
        if (isFinishing()) {
            DraraTixAdMobController.getInstance().onAdHide();
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void onNoContentAvailable() { /* This is deprecated, do nothing */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void onUserOptedOut() { /* This is deprecated, do nothing */
    }

    /**
     * Pass activity results on to the DraraTix SDK.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        try {

            // This Activity is passed as the listener, so offer outcomes arrive in
            // onOfferCompleted and onOfferCancelled here.
            DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
        } catch (final RuntimeException re) {

            // On an error the Activity finishes, and onDestroy still reports the ad as closed.
            Log.e(TAG, "Exception processing result.  Returning control to app", re);
            finish();
        }
    }
}
