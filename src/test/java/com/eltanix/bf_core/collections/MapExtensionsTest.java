/*
 * Checks MapExtensions.ToHashMap, which pairs keys with values by index: a repeated key keeps the
 * later value, and arrays of unequal length throw IllegalArgumentException.
 */
package com.eltanix.bf_core.collections;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class MapExtensionsTest
{
	@Test
	public void pairsByPositionWithTheLastOfARepeatedKey()
	{
		HashMap<String, Integer> map = MapExtensions.ToHashMap(new String[] { "a", "b", "a" }, new Integer[] { 1, 2, 3 });
		assertEquals(2, map.size());
		assertEquals(Integer.valueOf(3), map.get("a"));
		assertEquals(Integer.valueOf(2), map.get("b"));
	}
	
	@Test
	public void refusesLengthsThatDiffer()
	{
		// One key array shorter and one longer than the two values; each must be refused.
		for (String[] keys : new String[][] { { "a" }, { "a", "b", "c" } })
		{
			try
			{
				MapExtensions.ToHashMap(keys, new Integer[] { 1, 2 });
				fail();
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
	}
}
