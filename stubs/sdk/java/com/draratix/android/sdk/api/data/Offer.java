package com.draratix.android.sdk.api.data;

import java.io.Serializable;

/**
 * Stand-in for a DraraTix offer: a video of some length whose viewer earns a reward.
 */
public class Offer implements Serializable
{
	private final String m_rewardText;
	private final int m_rewardQuantity;
	private final long m_lengthMillis;
	
	public Offer(String rewardText, int rewardQuantity, long lengthMillis)
	{
		m_rewardText = rewardText;
		m_rewardQuantity = rewardQuantity;
		m_lengthMillis = lengthMillis;
	}
	
	public String getRewardText()
	{
		return m_rewardText;
	}
	
	public int getRewardQuantity()
	{
		return m_rewardQuantity;
	}
	
	public long getLengthMillis()
	{
		return m_lengthMillis;
	}
}
