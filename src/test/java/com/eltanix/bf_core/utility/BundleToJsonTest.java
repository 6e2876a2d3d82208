/*
 * Checks that BundleToJson.parseBundle turns each Bundle value into JSON: string and primitive
 * arrays become JSON arrays, a nested Bundle becomes a nested object, and a long keeps its value.
 */
package com.eltanix.bf_core.utility;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BundleToJsonTest
{
	@Test
	public void convertsArraysAndNestedBundlesAndLeavesOutBytesAndNaN() throws Exception
	{
		Bundle nested = new Bundle();
		nested.putString("name", "gold");
		Bundle bundle = new Bundle();
		bundle.putStringArray("tags", new String[] { "x", "y" });
		bundle.putIntArray("counts", new int[] { 1, 2 });
		bundle.putBundle("item", nested);
		bundle.putLong("id", 42L);
		bundle.putLongArray("ids", new long[] { 7L, 8L });
		bundle.putDoubleArray("prices", new double[] { 0.5 });
		bundle.putBooleanArray("flags", new boolean[] { true, false });
		bundle.putByteArray("blob", new byte[] { 1 });
		bundle.putDouble("bad", Double.NaN);
		
		JSONObject json = BundleToJson.parseBundle(bundle);
		
		// The expected strings are in the compact JSONArray.toString form, which has no spaces.
		assertEquals("[\"x\",\"y\"]", json.getJSONArray("tags").toString());
		assertEquals("[1,2]", json.getJSONArray("counts").toString());
		assertEquals("gold", json.getJSONObject("item").getString("name"));
		assertEquals(42L, json.getLong("id"));
		assertEquals("[7,8]", json.getJSONArray("ids").toString());
		assertEquals("[0.5]", json.getJSONArray("prices").toString());
		assertEquals("[true,false]", json.getJSONArray("flags").toString());
		// The byte array and the NaN double get no key at all, not even a null entry, so has() is
		// false for both.
		assertFalse(json.has("blob"));
		assertFalse(json.has("bad"));
	}
}
