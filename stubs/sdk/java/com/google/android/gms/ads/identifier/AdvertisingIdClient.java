package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' advertising id: a random id that the device keeps, with the
 * device's limit-ad-tracking setting; a test may change the setting.
 */
public class AdvertisingIdClient
{
	public static final class Info
	{
		private final String m_id;
		private final boolean m_limitAdTracking;
		
		Info(String id, boolean limitAdTracking)
		{
			m_id = id;
			m_limitAdTracking = limitAdTracking;
		}
		
		public String getId()
		{
			return m_id;
		}
		
		public boolean isLimitAdTrackingEnabled()
		{
			return m_limitAdTracking;
		}
	}
	
	private static String s_id = null;
	private static boolean s_limitAdTracking = false;
	
	/**
	 * The device's limit-ad-tracking setting, as its user sets it.
	 */
	public static synchronized void setLimitAdTrackingEnabled(boolean limitAdTracking)
	{
		s_limitAdTracking = limitAdTracking;
	}
	
	/**
	 * Play services throws IllegalStateException on the main thread; this stub answers on any
	 * thread.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context)
		throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS)
		{
			throw new GooglePlayServicesNotAvailableException(status);
		}
		if (s_id == null)
		{
			s_id = UUID.randomUUID().toString();
		}
		return new Info(s_id, s_limitAdTracking);
	}
}
