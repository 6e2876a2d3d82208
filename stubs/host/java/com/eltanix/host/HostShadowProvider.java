package com.eltanix.host;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Ends the app's process after every test (Robolectric resets its shadow providers then), so the
 * next test starts as a new process does.
 */
public class HostShadowProvider implements ShadowProvider
{
	@Override
	public void reset(ClassTracker classTracker)
	{
		Host.killProcess();
	}
	
	@Override
	public String[] getProvidedPackageNames()
	{
		return new String[0];
	}
	
	@Override
	public Collection<Map.Entry<String, String>> getShadows()
	{
		return Collections.emptyList();
	}
}
