package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * Stand-in for the ads SDK's custom event interstitial that mediation requests and shows.
 */
public interface CustomEventInterstitial
{
	void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras);
	void showInterstitial();
	void onDestroy();
	void onPause();
	void onResume();
}
