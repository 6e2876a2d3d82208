package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * Stand-in for the ads SDK's rewarded video mediation adapter, as mediation calls it.
 */
public interface MediationRewardedVideoAdAdapter
{
	void initialize(Context context, MediationAdRequest mediationAdRequest, String userId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras);
	void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras);
	void showVideo();
	boolean isInitialized();
	void onDestroy();
	void onPause();
	void onResume();
}
