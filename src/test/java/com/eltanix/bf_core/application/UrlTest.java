/*
 * Checks how Url splits a raw deep-link string into host, path, query and fragment. Absent parts
 * come back as null or as empty arrays. Query parameters flatten into alternating name and value
 * entries, and percent escapes are undone once per part while getUrl keeps the input as given.
 */
package com.eltanix.bf_core.application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UrlTest
{
	@Test
	public void absentPartsAreNullAndARepeatedParameterKeepsItsFirstValue()
	{
		Url bare = new Url("bfsgame:/");
		assertNull(bare.getHost());
		assertNull(bare.getQueryString());
		assertNull(bare.getFragment());
		assertEquals(0, bare.getPathComponents().length);
		assertEquals(0, bare.getQueryParameters().length);
		
		Url repeated = new Url("bfsgame://host/?a=1&b=2&a=3");
		assertArrayEquals(new String[] { "a", "1", "b", "2" }, repeated.getQueryParameters());
	}
	
	@Test
	public void eachPartIsDecodedOnceAndTheUrlStaysRaw()
	{
		// %2525 decodes once to %25 and not twice to %, so a second decode of any part would show
		// in the getter checks below.
		Url url = new Url("bfsgame://level/7%2525?discount=50%2525#a%2525");
		assertEquals("bfsgame://level/7%2525?discount=50%2525#a%2525", url.getUrl());
		assertEquals("/7%25", url.getPath());
		assertArrayEquals(new String[] { "7%25" }, url.getPathComponents());
		assertEquals("discount=50%25", url.getQueryString());
		assertArrayEquals(new String[] { "discount", "50%25" }, url.getQueryParameters());
		assertEquals("a%25", url.getFragment());
	}
}
