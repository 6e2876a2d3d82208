/*
 * Holds one purchase record: its item type, the raw purchase JSON, its signature, and the token
 * taken from that JSON. IAP builds these from purchase results and getPurchases pages, reads the
 * package-visible fields when consuming, and passes them to native code.
 */
package com.eltanix.bf_iap.google;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase 
{
	String 	m_itemType;
	String 	m_purchaseToken;
	String 	m_signature;
	String 	m_originalJson;
	
	/**
	 * Leaves every field null; IAP sends such an empty object with some purchase errors.
	 */
	public Purchase() 
	{
	
	}
	
	public Purchase( String itemType, String jsonPurchaseInfo, String signature ) throws JSONException 
	{
		m_itemType = itemType;
		m_originalJson = jsonPurchaseInfo;
		JSONObject jsonObject = new JSONObject( m_originalJson );
		// optString yields "" when neither key exists, which consumePurchase treats as a missing
		// token.
		m_purchaseToken = jsonObject.optString( "token", jsonObject.optString( "purchaseToken" ) ); // tries "token" first, falls back to "purchaseToken"
		m_signature = signature;
	}

	
	public String getPurchaseToken() 
	{ 
		return this.m_purchaseToken; 
	}
	
	public String getOriginalJson() 
	{ 
		return this.m_originalJson; 
	}
	
	public String getSignature() 
	{ 
		return this.m_signature; 
	}
	
	@Override
	public String toString( ) 
	{
		return "PurchaseInfo(type:" + m_itemType + "):" + m_originalJson;
	}
};
