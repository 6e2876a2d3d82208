package com.draratix.android.sdk;

import com.draratix.android.sdk.api.data.Offer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for the DraraTix offer server: the offers it holds for each distributor, which a test
 * stocks; each offer is shown once.
 */
public final class OfferServer
{
	private static Map<String, LinkedList<Offer>> s_offers = new HashMap<String, LinkedList<Offer>>();
	
	public static synchronized void stock(String distributorId, Offer offer)
	{
		if (!s_offers.containsKey(distributorId)) s_offers.put(distributorId, new LinkedList<Offer>());
		s_offers.get(distributorId).add(offer);
	}
	
	/**
	 * @return the distributor's next offer, or null; take removes it.
	 */
	static synchronized Offer next(String distributorId, boolean take)
	{
		LinkedList<Offer> offers = s_offers.get(distributorId);
		if (offers == null || offers.isEmpty()) return null;
		return take ? offers.removeFirst() : offers.getFirst();
	}
}
