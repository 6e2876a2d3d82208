package com.draratix.android.sdk;

/**
 * Stand-in for the DraraTix SDK's offer holder: the answer to whether an offer can be shown.
 */
public class DraraTixOfferHolder
{
	public interface OnCanShowAdListener
	{
		void onCanShowAd(boolean canShow);
	}
}
