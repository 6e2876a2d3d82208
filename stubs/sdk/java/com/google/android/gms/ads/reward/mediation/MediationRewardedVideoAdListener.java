package com.google.android.gms.ads.reward.mediation;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * Stand-in for the ads SDK's listener that a rewarded video mediation adapter reports to.
 */
public interface MediationRewardedVideoAdListener
{
	void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);
	void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode);
	void onAdLoaded(MediationRewardedVideoAdAdapter adapter);
	void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode);
	void onAdOpened(MediationRewardedVideoAdAdapter adapter);
	void onVideoStarted(MediationRewardedVideoAdAdapter adapter);
	void onAdClosed(MediationRewardedVideoAdAdapter adapter);
	void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward);
}
