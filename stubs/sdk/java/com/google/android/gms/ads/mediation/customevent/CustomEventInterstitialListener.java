package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for the ads SDK's listener that a custom event interstitial reports to.
 */
public interface CustomEventInterstitialListener
{
	void onAdLoaded();
	void onAdFailedToLoad(int errorCode);
	void onAdOpened();
	void onAdClosed();
}
