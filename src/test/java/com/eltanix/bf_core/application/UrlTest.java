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
}
