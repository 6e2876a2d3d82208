package com.draratix.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.api.data.Offer;

/**
 * Stand-in for the DraraTix SDK's offer player: plays the offer for its length and ends with it
 * completed; a viewer who leaves before that ends it cancelled. Either result carries the offer.
 */
public class OfferActivity extends Activity
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	
	private final Runnable m_completed = new Runnable()
	{
		@Override
		public void run()
		{
			setResult(RESULT_OK, getIntent());
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, getIntent());
		Offer offer = (Offer) getIntent().getSerializableExtra(DraraTixPresentation.EXTRA_OFFER);
		m_handler.postDelayed(m_completed, offer.getLengthMillis());
	}
	
	@Override
	protected void onDestroy()
	{
		m_handler.removeCallbacks(m_completed);
		super.onDestroy();
	}
}
