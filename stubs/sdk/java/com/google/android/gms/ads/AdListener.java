package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener of an ad's load and display events.
 */
public abstract class AdListener
{
	public void onAdLoaded() { }
	public void onAdFailedToLoad(int errorCode) { }
	public void onAdOpened() { }
	public void onAdClosed() { }
	public void onAdLeftApplication() { }
}
