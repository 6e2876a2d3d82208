package com.swrve.sdk;

/**
 * Stand-in for the Swrve SDK's resources listener: told when resources have been downloaded.
 */
public interface ISwrveResourcesListener
{
	void onResourcesUpdated();
}
