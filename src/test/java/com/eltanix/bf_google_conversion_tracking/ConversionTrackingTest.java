package com.eltanix.bf_google_conversion_tracking;

import com.eltanix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConversionTrackingTest
{
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	@Test
	public void reportsTheConversionId()
	{
		// Given only an id, the reporter gets a null label, a null value and repeatable false.
		ConversionTracking.trackConversion("987654321");
		assertEquals("conversion 987654321 label null value null repeatable false from com.eltanix.app", ShadowLog.getLogsForTag("ConversionReporter").get(0).msg);
	}
}
