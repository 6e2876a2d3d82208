package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the ads SDK's mediation request handed to an adapter; the adapter reads nothing from it.
 */
public interface MediationAdRequest
{
}
