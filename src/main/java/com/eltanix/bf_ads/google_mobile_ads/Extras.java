package com.eltanix.bf_ads.google_mobile_ads;

import android.os.Bundle;

import com.eltanix.bf_core.collections.MapExtensions;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the targeting extras of an ad request from the key and value arrays native code passes.
 */
public class Extras
{
	/**
	 * Pairs each key with the value at the same index; no arrays give no entries.
	 */
	public static Map<String, String> createTargetingParamsEntries(String[] _keys, String[] _values)
	{
		// Either array may be null from native code, which gives an empty map, never null.
		if (_keys == null || _values == null)
		{
			return new HashMap<String, String>();
		}
		return MapExtensions.ToHashMap(_keys, _values);
	}
	
	/**
	 * @return the entries as string extras, or null when there are none.
	 */
	public static Bundle createBundle(Map<String, String> _entries)
	{
		// _entries must not be null; createTargetingParamsEntries always returns a map, so its
		// result can be passed straight in.
		if (_entries.isEmpty())
		{
			return null;
		}
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : _entries.entrySet())
		{
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return bundle;
	}
}
