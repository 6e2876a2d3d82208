package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draratix.android.sdk.api.data.Offer;

/**
 * Stand-in for the DraraTix SDK's entry point: started once in a process for a distributor and a
 * user; hands the result of the offer activity back to a listener.
 */
public class DraraTixHelper
{
	public interface DraraTixListener
	{
		void onOfferCompleted(Offer offer);
		void onOfferCancelled(Offer offer);
		void onNoContentAvailable();
		void onUserOptedOut();
	}
	
	private static DraraTixHelper s_instance = null;
	
	private final String m_distributorId;
	private String m_userId;
	
	private DraraTixHelper(String distributorId, String userId)
	{
		m_distributorId = distributorId;
		m_userId = userId;
	}
	
	public static DraraTixHelper getInstance()
	{
		return s_instance;
	}
	
	public static DraraTixHelper getInstance(Context context, String distributorId, String propertyId, String userId, boolean testMode)
	{
		if (s_instance == null || !s_instance.isInitialized()) s_instance = new DraraTixHelper(distributorId, userId);
		return s_instance;
	}
	
	/**
	 * Started once a distributor id is known.
	 */
	public boolean isInitialized()
	{
		return m_distributorId != null && m_distributorId.length() > 0;
	}
	
	String getDistributorId()
	{
		return m_distributorId;
	}
	
	public String getUserId()
	{
		return m_userId;
	}
	
	public void setUserId(String userId)
	{
		m_userId = userId;
	}
	
	/**
	 * Reports the offer that the offer activity played: completed when it played to its end.
	 */
	public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, DraraTixListener listener)
	{
		if (requestCode != DraraTixPresentation.REQUEST_CODE || data == null) return;
		Offer offer = (Offer) data.getSerializableExtra(DraraTixPresentation.EXTRA_OFFER);
		if (resultCode == Activity.RESULT_OK) listener.onOfferCompleted(offer);
		else listener.onOfferCancelled(offer);
	}
}
