/*
 * Registers itself with the app's lifecycle provider when built, then relays each main-activity
 * lifecycle callback and back press to the matching static Chartboost SDK call, passing the
 * current main activity. Forwarding continues until dispose unregisters it.
 */
package com.eltanix.bf_chartboost;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;

/**
 * Forwards the main activity's lifecycle events to the Chartboost SDK.
 */
public class Chartboost extends LifecycleListener
{
	/*********************************************************************************************
	 * PUBLIC
	 ********************************************************************************************/
	public Chartboost()
	{
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

		// Start is sent right away, not only on the next onActivityStart, so the SDK is started as
		// soon as this object exists.
		com.chartboost.sdk.Chartboost.onStart(ApplicationContext.getMainActivityInstance());
	}

	public void dispose()
	{
		// Without this call the provider keeps this listener and goes on forwarding events.
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}

	@Override
	public void onActivityStart()
	{
		com.chartboost.sdk.Chartboost.onStart(ApplicationContext.getMainActivityInstance());
	}

	@Override
	public void onActivityResume(boolean isInitialLaunch)
	{
		com.chartboost.sdk.Chartboost.onResume(ApplicationContext.getMainActivityInstance());
	}

	@Override
	public void onActivityPause()
	{
		com.chartboost.sdk.Chartboost.onPause(ApplicationContext.getMainActivityInstance());
	}

	@Override
	public void onActivityStop()
	{
		com.chartboost.sdk.Chartboost.onStop(ApplicationContext.getMainActivityInstance());
	}

	@Override
	public void onActivityDestroy()
	{
		com.chartboost.sdk.Chartboost.onDestroy(ApplicationContext.getMainActivityInstance());
	}

	@Override
	public void onBackPressed()
	{
		// Unlike the other calls, the SDK's back-press call takes no activity.
		com.chartboost.sdk.Chartboost.onBackPressed();
	}
}
