package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServer;

/**
 * Stand-in for the ads SDK's rewarded video: loads a unit from the AdServer's inventory, shows it
 * once in an AdActivity and rewards a viewer who watches it to the end.
 */
public class RewardedVideoAd
{
	private final Context m_context;
	private RewardedVideoAdListener m_listener = null;
	private AdServer.Unit m_ad = null;
	
	public RewardedVideoAd(Context context)
	{
		m_context = context;
	}
	
	public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
	{
		m_listener = listener;
	}
	
	public boolean isLoaded()
	{
		return m_ad != null;
	}
	
	public void loadAd(final String adUnitId, AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// The request argument is ignored, so no targeting reaches the server and a unit
				// filled with targeting never fills here.
				m_ad = AdServer.find(adUnitId, null);
				if (m_ad == null) m_listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				else m_listener.onRewardedVideoAdLoaded();
			}
		});
	}
	
	public void show()
	{
		final AdServer.Unit ad = m_ad;
		if (ad == null) return;
		m_ad = null;
		AdActivity.show(m_context, new AdActivity.Ad()
		{
			@Override
			public void onOpened()
			{
				m_listener.onRewardedVideoAdOpened();
				m_listener.onRewardedVideoStarted();
			}
			
			@Override
			public void onWatched()
			{
				m_listener.onRewarded(new RewardItem()
				{
					@Override
					public String getType()
					{
						return ad.rewardType;
					}
					
					@Override
					public int getAmount()
					{
						return ad.rewardAmount;
					}
				});
			}
			
			@Override
			public void onClosed()
			{
				m_listener.onRewardedVideoAdClosed();
			}
		}, ad.lengthMillis);
	}
}
