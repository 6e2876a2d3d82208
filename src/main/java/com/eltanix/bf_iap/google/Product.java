/*
 * Holds the details of one product, parsed from a SKU details JSON string returned by the billing
 * service. IAP.getProductDetails creates one per response entry, keeps it only when
 * SetProductDetails returns true, and hands the array to native code, which reads it through the
 * getters.
 */
package com.eltanix.bf_iap.google;

import com.eltanix.bf_core.debug.BFSDebug;

import org.json.JSONException;
import org.json.JSONObject;

class Product 
{
	private String m_productId;
	private String m_title; 
	private String m_description;
	private String m_currency_code;
	private float  m_price;
	private String m_itemType;
	private String m_localized_price;
	
	/**
	 * Returns false only when the string is not valid JSON. Missing fields become empty strings,
	 * and the itemType argument is overwritten by the JSON "type" value, which is empty if that
	 * key is absent.
	 */
	public boolean SetProductDetails( String itemType, String jsonSkuDetails )
	{
		boolean hasDetails = false;
		try
		{
			m_itemType = itemType;
			JSONObject jsonObject = new JSONObject( jsonSkuDetails );
			m_productId = jsonObject.optString( "productId" );
			m_itemType = jsonObject.optString( "type" );
			m_localized_price = jsonObject.optString( "price" );
			m_title = jsonObject.optString( "title" );
			m_description = jsonObject.optString( "description" );
			m_currency_code = jsonObject.optString( "price_currency_code" );

			String price_string = jsonObject.optString( "price_amount_micros");
			if( !price_string.isEmpty() )
			{
				try
				{
					// Converts micro-units to a float; for example, "1990000" becomes 1.99. A
					// missing or non-numeric amount leaves the price at 0.
					m_price =  (float)( Long.parseLong( price_string ) / 1000000D );
				}
				catch( NumberFormatException nfe )
				{
					m_price = 0;
				}
			}
			hasDetails = true;
		}
		catch( JSONException  jsone )
		{
			BFSDebug.e( "Could not parse product information json." );
		}
		return hasDetails;
	}

	public String getProductId() { return m_productId; }
	public String getItemType() { return m_itemType; }
	public String getLocalizedPrice() { return m_localized_price; }
	public String getTitle() { return m_title; }
	public String getDescription() { return m_description; }
	public String getCurrencyCode() { return m_currency_code; }
	public float  getPrice() { return m_price; }
}
