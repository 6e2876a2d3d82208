package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the ads SDK's entry point; its ads are served by the AdServer stand-in.
 */
public class MobileAds
{
	public static void initialize(Context context)
	{
		// Nothing to start: the stand-in's server lives in the process.
	}
	
	public static RewardedVideoAd getRewardedVideoAdInstance(Context context)
	{
		return new RewardedVideoAd(context);
	}
}
