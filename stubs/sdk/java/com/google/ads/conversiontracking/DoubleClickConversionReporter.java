package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the conversion tracking SDK's reporter: logs the report it would send.
 */
public class DoubleClickConversionReporter
{
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable)
	{
		Log.i("ConversionReporter", "conversion " + conversionId + " label " + label + " value " + value + " repeatable " + isRepeatable + " from " + context.getPackageName());
	}
}
