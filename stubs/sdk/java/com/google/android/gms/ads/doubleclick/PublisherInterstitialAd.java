package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServer;

/**
 * Stand-in for the ads SDK's publisher interstitial: loads its unit from the AdServer's inventory
 * with the request's AdMob targeting and shows it once in an AdActivity.
 */
public class PublisherInterstitialAd
{
	private final Context m_context;
	private AdListener m_listener = null;
	private String m_adUnitId = null;
	private AdServer.Unit m_ad = null;
	
	public PublisherInterstitialAd(Context context)
	{
		m_context = context;
	}
	
	public void setAdListener(AdListener listener)
	{
		m_listener = listener;
	}
	
	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}
	
	public boolean isLoaded()
	{
		return m_ad != null;
	}
	
	/**
	 * No check that an ad unit id was set, unlike the SDK, which throws when it is missing.
	 */
	public void loadAd(final PublisherAdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				m_ad = AdServer.find(m_adUnitId, request.getTargeting(AdMobAdapter.class));
				if (m_ad == null) m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				else m_listener.onAdLoaded();
			}
		});
	}
	
	public void show()
	{
		if (m_ad == null) return;
		AdActivity.show(m_context, new AdActivity.Ad()
		{
			@Override
			public void onOpened()
			{
				m_listener.onAdOpened();
			}
			
			@Override
			public void onWatched()
			{
			}
			
			@Override
			public void onClosed()
			{
				m_listener.onAdClosed();
			}
		}, m_ad.lengthMillis);
		m_ad = null;
	}
}
