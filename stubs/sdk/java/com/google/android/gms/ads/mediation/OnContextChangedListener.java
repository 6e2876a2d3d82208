package com.google.android.gms.ads.mediation;

import android.content.Context;

/**
 * Stand-in for the ads SDK's notice to a mediation adapter that its context changed.
 */
public interface OnContextChangedListener
{
	void onContextChanged(Context context);
}
