package com.localytics.android;

/**
 * Stand-in for the Localytics SDK's listener: told when a session opens.
 */
public interface AnalyticsListener
{
	void localyticsSessionWillOpen(boolean isFirstTimeUserEver, boolean isFirstTimeUserThisVersion, boolean isResumingPreviousSession);
}
