package com.google.ads.mediation.admob;

/**
 * Stand-in for the ads SDK's AdMob network adapter: its class names the AdMob extras of a request.
 */
public final class AdMobAdapter
{
}
