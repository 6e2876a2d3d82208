package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.api.data.Offer;

/**
 * Stand-in for the DraraTix SDK's presentation: asks the offer server whether the started SDK's
 * distributor has an offer, and plays the next one in the OfferActivity.
 */
public class DraraTixPresentation
{
	static final int REQUEST_CODE = 4470;
	static final String EXTRA_OFFER = "offer";
	
	public void canShowAd(final DraraTixOfferHolder.OnCanShowAdListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onCanShowAd(nextOffer(false) != null);
			}
		});
	}
	
	public void show(Activity activity)
	{
		Offer offer = nextOffer(true);
		if (offer == null) return;
		activity.startActivityForResult(new Intent(activity, OfferActivity.class).putExtra(EXTRA_OFFER, offer), REQUEST_CODE);
	}
	
	private static Offer nextOffer(boolean take)
	{
		DraraTixHelper helper = DraraTixHelper.getInstance();
		if (helper == null || !helper.isInitialized()) return null;
		return OfferServer.next(helper.getDistributorId(), take);
	}
}
