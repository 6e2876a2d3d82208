package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad server: its inventory, which a test sets. A unit fills a request only when
 * it is in the inventory and the request carries all the targeting the unit asks for; otherwise
 * the request gets no fill.
 */
public final class AdServer
{
	public static final class Unit
	{
		public final String rewardType;
		public final int rewardAmount;
		public final long lengthMillis;
		private final Bundle m_targeting;
		
		Unit(Bundle targeting, String rewardType, int rewardAmount, long lengthMillis)
		{
			m_targeting = targeting;
			this.rewardType = rewardType;
			this.rewardAmount = rewardAmount;
			this.lengthMillis = lengthMillis;
		}
	}
	
	private static Map<String, Unit> s_inventory = new HashMap<String, Unit>();
	
	/**
	 * Puts a unit in the inventory: the targeting a request must carry (null for none), the
	 * reward of a rewarded ad and how long its video plays.
	 */
	public static synchronized void fill(String adUnitId, Bundle targeting, String rewardType, int rewardAmount, long lengthMillis)
	{
		s_inventory.put(adUnitId, new Unit(targeting, rewardType, rewardAmount, lengthMillis));
	}
	
	/**
	 * @return the unit that fills a request for adUnitId with the given targeting, or null (no fill).
	 */
	public static synchronized Unit find(String adUnitId, Bundle targeting)
	{
		Unit unit = s_inventory.get(adUnitId);
		if (unit != null && unit.m_targeting != null)
		{
			for (String key : unit.m_targeting.keySet())
			{
				if (targeting == null || !String.valueOf(unit.m_targeting.get(key)).equals(String.valueOf(targeting.get(key)))) return null;
			}
		}
		return unit;
	}
}
