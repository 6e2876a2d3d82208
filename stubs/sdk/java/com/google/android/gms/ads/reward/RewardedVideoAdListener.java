package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ads SDK's listener of a rewarded video's events.
 */
public interface RewardedVideoAdListener
{
	void onRewarded(RewardItem reward);
	void onRewardedVideoAdClosed();
	void onRewardedVideoAdFailedToLoad(int errorCode);
	void onRewardedVideoAdLoaded();
	void onRewardedVideoAdOpened();
	void onRewardedVideoStarted();
}
