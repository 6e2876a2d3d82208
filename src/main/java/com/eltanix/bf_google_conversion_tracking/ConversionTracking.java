/*
 * Reports a conversion for the given id through the DoubleClick conversion reporter, using the
 * main application instance as its context.
 */
package com.eltanix.bf_google_conversion_tracking;

import android.content.Context;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.ads.conversiontracking.DoubleClickConversionReporter;

class ConversionTracking {

  static void trackConversion(String conversionId) {
    Context context = ApplicationContext.getMainApplicationInstance();
    // Without an application instance, the conversion is dropped silently and nothing is reported.
    if (context != null) {
      DoubleClickConversionReporter.reportWithConversionId(
          context,
          conversionId,
          null,
          null,
          false
      );
    }
  }

}
