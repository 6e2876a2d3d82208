package com.swrve.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Swrve SDK's in-app purchase rewards: the items given with a purchase.
 */
public class SwrveIAPRewards
{
	private final List<String> m_items = new ArrayList<String>();
	
	public void addItem(String resourceName, long quantity)
	{
		m_items.add(resourceName + "=" + quantity);
	}
	
	@Override
	public String toString()
	{
		return m_items.toString();
	}
}
